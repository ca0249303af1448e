/*
 * Spring service bean for CrudLong2 that takes all its behaviour from BaseIntServiceImpl2.
 */
package cn.nornerio.crudtest.service;

import cn.nornerio.core.service.BaseIntServiceImpl2;
import cn.nornerio.crudtest.entity.CrudLong2;

import org.springframework.stereotype.Service;

@Service
public class CrudLong2Service extends BaseIntServiceImpl2<CrudLong2> {
}
