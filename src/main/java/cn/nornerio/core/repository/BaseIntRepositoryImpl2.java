/*
 * Concrete Long-keyed repository for BaseIntEntity2 types; all behaviour comes from
 * GenericBaseRepository.
 */
package cn.nornerio.core.repository;

import cn.nornerio.common.annotation.KeepPublic;
import cn.nornerio.core.entity.BaseIntEntity2;

@KeepPublic
public class BaseIntRepositoryImpl2<E extends BaseIntEntity2> extends GenericBaseRepository<Long, E> implements BaseIntRepository2<E> {
}
