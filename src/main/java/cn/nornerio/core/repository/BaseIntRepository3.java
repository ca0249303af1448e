/*
 * Declares the lookup, save, update, delete and query-resolution contract for entities extending
 * BaseIntEntity3, keyed by Integer ids; BaseIntRepositoryImpl3 fulfils it by inheriting every
 * method from GenericBaseRepository with Integer as the id type.
 */
package cn.nornerio.core.repository;

import cn.nornerio.common.annotation.KeepPublic;
import cn.nornerio.core.common.db.QueryDto;
import cn.nornerio.core.common.db.helper.storedprocedure.ProcessDto;
import cn.nornerio.core.dto.DBSaveParam;
import cn.nornerio.core.entity.BaseIntEntity3;

import java.util.List;
import java.util.Map;

@KeepPublic
public interface BaseIntRepository3<E extends BaseIntEntity3> {
    List<E> findByIds(Integer... ids);

    List<E> findAll();

    /**
     * In GenericBaseRepository an id that IdColumnResolver reports empty raises an error, while a
     * missing row gives null.
     */
    E findOne(Integer id);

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

    void _deleteByIds(Integer... ids);

    Map resolveProcessDto(Map restContext, ProcessDto processDto);

    List<Map> resolveDto(Map restContext, QueryDto queryDto);
}
