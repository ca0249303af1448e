/*
 * Concrete Integer-keyed repository for BaseIntEntity3 types; all behaviour comes from
 * GenericBaseRepository.
 */
package cn.nornerio.core.repository;

import cn.nornerio.common.annotation.KeepPublic;
import cn.nornerio.core.entity.BaseIntEntity3;

@KeepPublic
public class BaseIntRepositoryImpl3<E extends BaseIntEntity3> extends GenericBaseRepository<Integer, E> implements BaseIntRepository3<E> {
}
