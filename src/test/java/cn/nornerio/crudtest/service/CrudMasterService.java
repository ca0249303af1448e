/*
 * Spring service bean for CrudMaster that takes all its behaviour from BaseServiceImpl.
 */
package cn.nornerio.crudtest.service;

import cn.nornerio.core.service.BaseServiceImpl;
import cn.nornerio.crudtest.entity.CrudMaster;

import org.springframework.stereotype.Service;

@Service
public class CrudMasterService extends BaseServiceImpl<CrudMaster> {
}
