/*
 * Spring service bean for CrudTwin that takes all its behaviour from BaseServiceImpl.
 */
package cn.nornerio.crudtest.service;

import cn.nornerio.core.service.BaseServiceImpl;
import cn.nornerio.crudtest.entity.CrudTwin;

import org.springframework.stereotype.Service;

@Service
public class CrudTwinService extends BaseServiceImpl<CrudTwin> {
}
