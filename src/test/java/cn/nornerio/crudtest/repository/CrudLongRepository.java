/*
 * Spring repository bean for CrudLong that takes all its data access from BaseIntRepositoryImpl
 * unchanged.
 */
package cn.nornerio.crudtest.repository;

import cn.nornerio.core.repository.BaseIntRepositoryImpl;
import cn.nornerio.crudtest.entity.CrudLong;

import org.springframework.stereotype.Repository;

@Repository
public class CrudLongRepository extends BaseIntRepositoryImpl<CrudLong> {
}
