/*
 * Declares the service contract for entities built on BaseEntity, whose id is a String: lookup by
 * one id or several, and save, update and delete, each write taking any number of entities or ids
 * as varargs.
 */
package cn.nornerio.core.service;

import cn.nornerio.common.annotation.KeepPublic;
import cn.nornerio.core.dto.DBSaveParam;
import cn.nornerio.core.entity.BaseEntity;

import java.util.List;

/**
 * 以String为主键的实体的service基类
 */

@KeepPublic
public interface BaseService<E extends BaseEntity> {

    List<E> findByIds(String... ids);

    E findOne(String id);

    void save(E... entities);

    void save(DBSaveParam dbSaveParam, E... entities);

    @Deprecated
    void saveWhole(E... entities);

    /**
     * update, updateAndSave and both delete forms each have an underscore-prefixed method with the
     * same parameters declared after them.
     */
    @Deprecated
    void update(E... entities);

    void _updateEntityById(E... entities);

    @Deprecated
    void updateAndSave(E... entities);

    void _updateAndSaveHistory(E... entities);

    void _updateAndNoSaveHistory(E... entities);

    @Deprecated
    void delete(E... entities);

    void _deleteByEntityId(E... entities);

    /**
     * A call with no arguments matches both delete overloads and does not compile, so pass ids or
     * entities explicitly.
     */
    @Deprecated
    void delete(String... ids);

    void _deleteByIds(String... ids);

}
