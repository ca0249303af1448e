/*
 * Second repository bean for CrudTwin beside CrudTwinRepository; it declares no members of its
 * own.
 */
package cn.nornerio.crudtest.repository;

import cn.nornerio.core.repository.BaseRepositoryImpl;
import cn.nornerio.crudtest.entity.CrudTwin;

import org.springframework.stereotype.Repository;

@Repository
public class CrudTwinRepositoryOther extends BaseRepositoryImpl<CrudTwin> {
}
