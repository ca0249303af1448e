/*
 * Spring service bean for CrudLong that takes all its behaviour from BaseIntServiceImpl.
 */
package cn.nornerio.crudtest.service;

import cn.nornerio.core.service.BaseIntServiceImpl;
import cn.nornerio.crudtest.entity.CrudLong;

import org.springframework.stereotype.Service;

@Service
public class CrudLongService extends BaseIntServiceImpl<CrudLong> {
}
