/*
 * Same set of operations as BaseIntService, over entities extending BaseIntEntity2 keyed by Long
 * ids. The deprecated update, updateAndSave and both delete methods reach the same repository
 * calls as their underscore-named counterparts in BaseIntServiceImpl2, and saveWhole becomes a
 * save that keeps existing ids.
 */
package cn.nornerio.core.service;

import cn.nornerio.common.annotation.KeepPublic;
import cn.nornerio.core.dto.DBSaveParam;
import cn.nornerio.core.entity.BaseIntEntity2;

import java.util.List;

@KeepPublic
public interface BaseIntService2<E extends BaseIntEntity2> {
    List<E> findByIds(Long... ids);

    E findOne(Long id);

    void save(E... entities);

    void save(DBSaveParam dbSaveParam, E... entities);

    @Deprecated
    void saveWhole(E... entities);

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

    @Deprecated
    void delete(Long... ids);

    void _deleteByIds(Long... ids);
}
