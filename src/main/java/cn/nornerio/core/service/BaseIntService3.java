/*
 * Same set of operations as BaseIntService, but for entities extending BaseIntEntity3, so every id
 * parameter is an Integer instead of a Long. BaseIntServiceImpl3 sends the deprecated update,
 * updateAndSave and delete methods to the repository calls used by their underscore-named
 * counterparts.
 */
package cn.nornerio.core.service;

import cn.nornerio.common.annotation.KeepPublic;
import cn.nornerio.core.dto.DBSaveParam;
import cn.nornerio.core.entity.BaseIntEntity3;

import java.util.List;

@KeepPublic
public interface BaseIntService3<E extends BaseIntEntity3> {
    List<E> findByIds(Integer... ids);

    E findOne(Integer id);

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
    void delete(Integer... ids);

    void _deleteByIds(Integer... ids);
}
