/*
 * Declares the lookup, save, update, delete and query-resolution contract for entities extending
 * BaseIntEntity2, keyed by Long ids; BaseIntRepositoryImpl2 fulfils it by inheriting every method
 * from GenericBaseRepository with Long as the id type.
 */
package cn.nornerio.core.repository;

import cn.nornerio.common.annotation.KeepPublic;
import cn.nornerio.core.common.db.QueryDto;
import cn.nornerio.core.common.db.helper.storedprocedure.ProcessDto;
import cn.nornerio.core.dto.DBSaveParam;
import cn.nornerio.core.entity.BaseIntEntity2;

import java.util.List;
import java.util.Map;

@KeepPublic
public interface BaseIntRepository2<E extends BaseIntEntity2> {
    List<E> findByIds(Long... ids);

    List<E> findAll();

    E findOne(Long id);

    void _saveAsFuture(E... es);


    void save(E... es);

    void save(DBSaveParam dbSaveParam, E... es);

    @Deprecated
    void update(E... es);

    void _updateEntityById(E... es);

    void _updateAndSaveHistory(E... es);

    void _updateAndNoSaveHistory(E... es);

    @Deprecated
    void delete(E... es);

    void _deleteByEntityId(E... es);

    /**
     * In GenericBaseRepository a null or empty id list returns without touching the database.
     */
    void _deleteByIds(Long... ids);

    Map resolveProcessDto(Map restContext, ProcessDto processDto);

    List<Map> resolveDto(Map restContext, QueryDto queryDto);
}
