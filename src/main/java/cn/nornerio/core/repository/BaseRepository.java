/*
 * Declares the lookup, save, update, delete and query-resolution contract for BaseEntity types
 * keyed by String ids; BaseRepositoryImpl inherits every method from GenericBaseRepository, and
 * the User, LoggerLog and WebLog repositories extend it.
 */
package cn.nornerio.core.repository;

import cn.nornerio.common.annotation.KeepPublic;
import cn.nornerio.core.common.db.QueryDto;
import cn.nornerio.core.common.db.helper.storedprocedure.ProcessDto;
import cn.nornerio.core.dto.DBSaveParam;
import cn.nornerio.core.entity.BaseEntity;

import java.util.List;
import java.util.Map;

@KeepPublic
public interface BaseRepository<E extends BaseEntity> {


    /**
     * In GenericBaseRepository an empty id list yields an empty list without a query.
     */
    List<E> findByIds(String... ids);

    List<E> findAll();

    E findOne(String id);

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

    void _deleteByIds(String... ids);

    Map resolveProcessDto(Map restContext, ProcessDto processDto);

    List<Map> resolveDto(Map restContext, QueryDto queryDto);

}
