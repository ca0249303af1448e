/*
 * Repository for MultidbMain that adds nothing to the inherited BaseRepositoryImpl operations.
 */
package cn.nornerio.multidbtest.repository;

import cn.nornerio.core.repository.BaseRepositoryImpl;
import cn.nornerio.multidbtest.entity.MultidbMain;

import org.springframework.stereotype.Repository;

@Repository
public class MultidbMainRepository extends BaseRepositoryImpl<MultidbMain> {
}
