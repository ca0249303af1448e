/*
 * Abstract String-keyed base for BaseEntity2 repositories; subclasses name the entity,
 * GenericBaseRepository supplies behaviour.
 */
package cn.nornerio.core.repository;

import cn.nornerio.common.annotation.KeepPublic;
import cn.nornerio.core.entity.BaseEntity2;

@KeepPublic
public abstract class BaseRepositoryImpl2<E extends BaseEntity2> extends GenericBaseRepository<String, E> implements BaseRepository2<E> {
}
