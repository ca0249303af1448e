/*
 * Base service for BaseIntEntity2 entities with Long ids. Each operation first screens out null or
 * empty input, then hands the call to the one BaseIntRepository2 returned by getRepository. That
 * repository is a subclass override of getCurrRepository when it returns non-null; otherwise it is
 * the single Spring-injected repository matching E, cached in repository after the first lookup.
 */
package cn.nornerio.core.service;

import cn.nornerio.common.annotation.KeepPublic;
import cn.nornerio.common.util.ExceptionUtil;
import cn.nornerio.core.column.IdColumnResolver;
import cn.nornerio.core.dto.DBSaveParam;
import cn.nornerio.core.entity.BaseIntEntity2;
import cn.nornerio.core.repository.BaseIntRepository2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Priority;

import org.springframework.beans.factory.annotation.Autowired;

@Priority(1)
@KeepPublic
public abstract class BaseIntServiceImpl2<E extends BaseIntEntity2> implements BaseIntService2<E> {
    /**
     * Receives every bean typed as BaseIntRepository2<E>; with required=false, Spring leaves the
     * field null when none exists.
     */
    @Autowired(
            required = false
    )
    private List<BaseIntRepository2<E>> repositories;
    /**
     * Lazily filled by getRepository on the first call that does not use the override.
     */
    private BaseIntRepository2<E> repository;

    public BaseIntServiceImpl2() {
    }

    /**
     * A subclass returning non-null here replaces the injected lookup on every call. The raw
     * return type means the result is assigned to BaseIntRepository2<E> through an unchecked
     * conversion.
     */
    public BaseIntRepository2 getCurrRepository() {
        return null;
    }

    private boolean isEmptyArray(Object[] entities) {
        // Both null and new Long[0] count as empty, so _deleteByIds() with no arguments issues no
        // delete.
        return entities == null || entities.length == 0;
    }

    public List<E> findByIds(Long... ids) {
        // For empty ids no repository is resolved, so configuration errors appear only for real
        // lookups. The returned empty list is immutable.
        return this.isEmptyArray(ids) ? Collections.emptyList() : this.getRepository().findByIds(ids);
    }

    public E findOne(Long id) {
        // The id is checked before getRepository runs, so an empty id fails with
        // sys.db.findOne.id.null whatever the repository setup.
        if (IdColumnResolver.isEmpty(id)) {
            ExceptionUtil.throwBaseRunTimeException("sys.db.findOne.id.null");
        }

        return this.getRepository().findOne(id);
    }

    public void save(E... entities) {
        if (!this.isEmptyArray(entities)) {
            this.getRepository().save(entities);
        }

    }

    public void save(DBSaveParam dbSaveParam, E... entities) {
        if (!this.isEmptyArray(entities)) {
            this.getRepository().save(dbSaveParam, entities);
        }

    }

    @Deprecated
    public void saveWhole(E... entities) {
        if (!this.isEmptyArray(entities)) {
            DBSaveParam dbSaveParam = new DBSaveParam();
            // Ids already set on the entities are kept instead of generated.
            dbSaveParam.setNoGenerateNewId(true);
            this.getRepository().save(dbSaveParam, entities);
        }

    }

    @Deprecated
    public void update(E... entities) {
        if (!this.isEmptyArray(entities)) {
            // This forwards to the same repository method as _updateEntityById below.
            this.getRepository()._updateEntityById(entities);
        }

    }

    public void _updateEntityById(E... entities) {
        if (!this.isEmptyArray(entities)) {
            this.getRepository()._updateEntityById(entities);
        }

    }

    @Deprecated
    public void updateAndSave(E... entities) {
        if (!this.isEmptyArray(entities)) {
            this.getRepository()._updateAndSaveHistory(entities);
        }

    }

    public void _updateAndSaveHistory(E... entities) {
        if (!this.isEmptyArray(entities)) {
            this.getRepository()._updateAndSaveHistory(entities);
        }

    }

    public void _updateAndNoSaveHistory(E... entities) {
        if (!this.isEmptyArray(entities)) {
            this.getRepository()._updateAndNoSaveHistory(entities);
        }

    }

    @Deprecated
    public void delete(E... entities) {
        if (!this.isEmptyArray(entities)) {
            this.getRepository()._deleteByEntityId(entities);
        }

    }

    @Deprecated
    public void delete(Long... ids) {
        if (!this.isEmptyArray(ids)) {
            this.getRepository()._deleteByIds(ids);
        }

    }

    public void _deleteByEntityId(E... entities) {
        if (!this.isEmptyArray(entities)) {
            this.getRepository()._deleteByEntityId(entities);
        }

    }

    public void _deleteByIds(Long... ids) {
        if (!this.isEmptyArray(ids)) {
            this.getRepository()._deleteByIds(ids);
        }

    }

    private BaseIntRepository2<E> getRepository() {
        BaseIntRepository2<E> currRepository = this.getCurrRepository();
        // A non-null override is returned directly, bypassing and leaving unchanged the cached
        // field.
        if (currRepository != null) {
            return currRepository;
        } else {
            if (this.repository == null) {
                // A null list means Spring found no matching repository; the noGeneric key is
                // reported with the class name.
                if (this.repositories == null) {
                    ExceptionUtil.throwBaseRunTimeException("sys.BaseService.noGeneric", new String[]{this.getClass().getName()});
                } else {
                    int size = this.repositories.size();
                    // For a count other than one, at most three simple names are collected, since
                    // the loop breaks at i = 2. For example, four candidates give the count "4"
                    // and a list like [A, B, C].
                    if (size != 1) {
                        List<String> names = new ArrayList();

                        for (int i = 0; i < size; ++i) {
                            names.add(this.repositories.get(i).getClass().getSimpleName());
                            if (i >= 2) {
                                break;
                            }
                        }

                        ExceptionUtil.throwBaseRunTimeException("sys.BaseService.generic.notOnly", new String[]{this.getClass().getName(), "" + size, names.toString()});
                    }
                }

                // Caches the single candidate so later calls skip the checks above.
                this.repository = this.repositories.get(0);
            }

            return this.repository;
        }
    }
}
