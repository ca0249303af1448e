/*
 * Spring service bean for CrudItem2 that takes all its behaviour from BaseServiceImpl2.
 */
package cn.nornerio.crudtest.service;

import cn.nornerio.core.service.BaseServiceImpl2;
import cn.nornerio.crudtest.entity.CrudItem2;

import org.springframework.stereotype.Service;

@Service
public class CrudItem2Service extends BaseServiceImpl2<CrudItem2> {
}
