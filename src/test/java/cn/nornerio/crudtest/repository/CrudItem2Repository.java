/*
 * Spring repository bean for CrudItem2 that takes all its data access from BaseRepositoryImpl2
 * unchanged.
 */
package cn.nornerio.crudtest.repository;

import cn.nornerio.core.repository.BaseRepositoryImpl2;
import cn.nornerio.crudtest.entity.CrudItem2;

import org.springframework.stereotype.Repository;

@Repository
public class CrudItem2Repository extends BaseRepositoryImpl2<CrudItem2> {
}
