/*
 * Spring repository bean for CrudLong2 that takes all its data access from BaseIntRepositoryImpl2
 * unchanged.
 */
package cn.nornerio.crudtest.repository;

import cn.nornerio.core.repository.BaseIntRepositoryImpl2;
import cn.nornerio.crudtest.entity.CrudLong2;

import org.springframework.stereotype.Repository;

@Repository
public class CrudLong2Repository extends BaseIntRepositoryImpl2<CrudLong2> {
}
