/*
 * Concrete Long-keyed repository for BaseIntEntity types; all behaviour comes from
 * GenericBaseRepository.
 */
package cn.nornerio.core.repository;

import cn.nornerio.common.annotation.KeepPublic;
import cn.nornerio.core.entity.BaseIntEntity;

@KeepPublic
public class BaseIntRepositoryImpl<E extends BaseIntEntity> extends GenericBaseRepository<Long, E> implements BaseIntRepository<E> {
}
