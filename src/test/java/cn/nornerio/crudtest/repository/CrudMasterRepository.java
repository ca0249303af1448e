/*
 * Spring repository bean for CrudMaster that takes all its data access from BaseRepositoryImpl
 * unchanged.
 */
package cn.nornerio.crudtest.repository;

import cn.nornerio.core.repository.BaseRepositoryImpl;
import cn.nornerio.crudtest.entity.CrudMaster;

import org.springframework.stereotype.Repository;

@Repository
public class CrudMasterRepository extends BaseRepositoryImpl<CrudMaster> {
}
