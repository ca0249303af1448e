/*
 * Abstract String-keyed base for BaseEntity repositories; subclasses name the entity,
 * GenericBaseRepository supplies behaviour.
 */
package cn.nornerio.core.repository;

import cn.nornerio.common.annotation.KeepPublic;
import cn.nornerio.core.entity.BaseEntity;

@KeepPublic
public abstract class BaseRepositoryImpl<E extends BaseEntity> extends GenericBaseRepository<String, E> implements BaseRepository<E> {
}
