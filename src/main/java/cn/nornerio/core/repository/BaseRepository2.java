/*
 * Declares the lookup, save, update, delete and query-resolution contract for BaseEntity2 types
 * keyed by String ids; BaseRepositoryImpl2 inherits every method from GenericBaseRepository with
 * String as the id type.
 */
package cn.nornerio.core.repository;

import cn.nornerio.common.annotation.KeepPublic;
import cn.nornerio.core.common.db.QueryDto;
import cn.nornerio.core.common.db.helper.storedprocedure.ProcessDto;
import cn.nornerio.core.dto.DBSaveParam;
import cn.nornerio.core.entity.BaseEntity2;

import java.util.List;
import java.util.Map;

@KeepPublic
public interface BaseRepository2<E extends BaseEntity2> {

    List<E> findByIds(String... ids);

    List<E> findAll();

    E findOne(String id);

    void _saveAsFuture(E... es);

    void save(E... es);

    void save(DBSaveParam dbSaveParam, E... es);

    @Deprecated
    public void update(E... es);

    /**
     * In GenericBaseRepository this picks the history or merge path for the whole batch from the
     * first entity's master-data check.
     */
    public void _updateEntityById(E... es);

    public void _updateAndSaveHistory(E... es);

    public void _updateAndNoSaveHistory(E... es);

    @Deprecated
    public void delete(E... es);

    public void _deleteByEntityId(E... es);

    public void _deleteByIds(String... ids);

    public Map resolveProcessDto(Map restContext, ProcessDto processDto);

    public List<Map> resolveDto(Map restContext, QueryDto queryDto);

}
