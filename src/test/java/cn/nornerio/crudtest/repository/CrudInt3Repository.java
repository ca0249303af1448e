/*
 * Spring repository bean for CrudInt3 that takes all its data access from BaseIntRepositoryImpl3
 * unchanged.
 */
package cn.nornerio.crudtest.repository;

import cn.nornerio.core.repository.BaseIntRepositoryImpl3;
import cn.nornerio.crudtest.entity.CrudInt3;

import org.springframework.stereotype.Repository;

@Repository
public class CrudInt3Repository extends BaseIntRepositoryImpl3<CrudInt3> {
}
