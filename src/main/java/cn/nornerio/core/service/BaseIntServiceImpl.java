/*
 * Base service that checks each call's input for null or emptiness, then forwards it to one
 * BaseIntRepository for the entity type. getRepository chooses the repository. A subclass override
 * of getCurrRepository wins when it returns non-null; otherwise the single injected repository
 * matching E is taken and cached in repository. Empty input makes the mutating methods return
 * without any repository access, and findByIds returns an empty list.
 */
package cn.nornerio.core.service;

import cn.nornerio.common.annotation.KeepPublic;
import cn.nornerio.common.util.ExceptionUtil;
import cn.nornerio.core.column.IdColumnResolver;
import cn.nornerio.core.dto.DBSaveParam;
import cn.nornerio.core.entity.BaseIntEntity;
import cn.nornerio.core.repository.BaseIntRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Priority;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * BaseIntService的实现基类
 */
@Priority(1)
@KeepPublic
public abstract class BaseIntServiceImpl<E extends BaseIntEntity> implements BaseIntService<E> {


    //注入 E泛型的实体的repository
    @Autowired(required = false)
    private List<BaseIntRepository<E>> repositories;

    //已注入的repositories长度为1时取唯一的一个， 否则抛出异常
    private BaseIntRepository<E> repository;

    //子类覆盖此方法可指定使用的repository
    public BaseIntRepository getCurrRepository() {
        // Returning null sends getRepository to the injected list. An override's result is used on
        // every call and is never cached.
        return null;
    }


    /**
     * A null array and a zero-length one count alike, so save() with no arguments hits the same
     * early return as a null array.
     */
    private boolean isEmptyArray(Object[] entities) {
        if (entities == null || entities.length == 0) {
            return true;
        }
        return false;
    }

    @Override
    public List<E> findByIds(Long... ids) {
        if (isEmptyArray(ids)) {
            // Empty ids return the immutable Collections.emptyList before any repository is
            // resolved, so a missing or ambiguous repository only shows up for non-empty input.
            return Collections.emptyList();
        }
        return getRepository().findByIds(ids);
    }

    @Override
    public E findOne(Long id) {
        // The id check runs before getRepository, so an id that IdColumnResolver judges empty
        // fails with key sys.db.findOne.id.null even when no repository is configured.
        if (IdColumnResolver.isEmpty(id)) {
            ExceptionUtil.throwBaseRunTimeException("sys.db.findOne.id.null");
        }
        return getRepository().findOne(id);
    }

    @Override
    public void save(E... entities) {
        if (isEmptyArray(entities)) {
            return;
        }

        getRepository().save(entities);
    }

    @Override
    public void save(DBSaveParam dbSaveParam, E... entities) {
        if (isEmptyArray(entities)) {
            return;
        }

        getRepository().save(dbSaveParam, entities);
    }


    @Deprecated
    @Override
    public void saveWhole(E... entities) {
        if (isEmptyArray(entities)) {
            return;
        }
        // The DBSaveParam is always built here, so a caller cannot pass other save options through
        // saveWhole.
        DBSaveParam dbSaveParam = new DBSaveParam();
        //不生成新的id，使用实体上的id
        dbSaveParam.setNoGenerateNewId(true);
        getRepository().save(dbSaveParam, entities);
    }

    @Deprecated
    @Override
    public void update(E... entities) {
        if (isEmptyArray(entities)) {
            return;
        }
        // This forwards to the same repository method as _updateEntityById, so the two behave
        // alike.
        getRepository()._updateEntityById(entities);
    }

    @Override
    public void _updateEntityById(E... entities) {
        if (isEmptyArray(entities)) {
            return;
        }
        getRepository()._updateEntityById(entities);
    }

    @Deprecated
    @Override
    public void updateAndSave(E... entities) {
        if (isEmptyArray(entities)) {
            return;
        }
        getRepository()._updateAndSaveHistory(entities);
    }

    @Override
    public void _updateAndSaveHistory(E... entities) {
        if (isEmptyArray(entities)) {
            return;
        }
        getRepository()._updateAndSaveHistory(entities);
    }

    @Override
    public void _updateAndNoSaveHistory(E... entities) {
        if (isEmptyArray(entities)) {
            return;
        }
        getRepository()._updateAndNoSaveHistory(entities);
    }

    @Deprecated
    @Override
    public void delete(E... entities) {
        if (isEmptyArray(entities)) {
            return;
        }
        // Entity-based delete reaches _deleteByEntityId; the id-based overload below reaches
        // _deleteByIds.
        getRepository()._deleteByEntityId(entities);
    }

    @Deprecated
    @Override
    public void delete(Long... ids) {
        if (isEmptyArray(ids)) {
            return;
        }
        getRepository()._deleteByIds(ids);
    }

    @Override
    public void _deleteByEntityId(E... entities) {
        if (isEmptyArray(entities)) {
            return;
        }
        getRepository()._deleteByEntityId(entities);
    }

    @Override
    public void _deleteByIds(Long... ids) {
        if (isEmptyArray(ids)) {
            return;
        }
        getRepository()._deleteByIds(ids);
    }

    private BaseIntRepository<E> getRepository() {
        //如果配置了当前表的独立仓库，则使用
        BaseIntRepository<E> currRepository = getCurrRepository();
        // The override is consulted before the cached field, so a subclass can return a different
        // repository on each call.
        if (currRepository != null) {
            return currRepository;
        }
        //没有认为只有一个
        if (repository == null) {
            // With required=false, Spring leaves the list null when no bean matches
            // BaseIntRepository<E>; that case is reported through ExceptionUtil with key
            // sys.BaseService.noGeneric and the class name.
            if (repositories == null) {
                ExceptionUtil.throwBaseRunTimeException("sys.BaseService.noGeneric", new String[]{getClass().getName()});
            } else {
                int size = repositories.size();
                // Zero or several candidates are reported with key
                // sys.BaseService.generic.notOnly, the class name, the count and at most three
                // simple names. With five repositories the loop breaks once i reaches 2, so the
                // message lists only the first three, e.g. [A, B, C].
                if (size != 1) {
                    List<String> names = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        names.add(repositories.get(i).getClass().getSimpleName());
                        if (i >= 2) {
                            break;
                        }
                    }

                    ExceptionUtil.throwBaseRunTimeException("sys.BaseService.generic.notOnly",
                            new String[]{getClass().getName(), "" + size, names.toString()});
                }
            }

            // Once this is set, later calls return the cached repository without checking the list
            // again.
            repository = repositories.get(0);

        }
        return repository;
    }


}
