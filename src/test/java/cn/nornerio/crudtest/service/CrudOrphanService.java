/*
 * Spring service bean for CrudOrphan that takes all its behaviour from BaseServiceImpl.
 */
package cn.nornerio.crudtest.service;

import cn.nornerio.core.service.BaseServiceImpl;
import cn.nornerio.crudtest.entity.CrudOrphan;

import org.springframework.stereotype.Service;

@Service
public class CrudOrphanService extends BaseServiceImpl<CrudOrphan> {
}
