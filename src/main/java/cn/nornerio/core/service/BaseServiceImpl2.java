/*
 * Same forwarding service base as BaseServiceImpl, but for BaseEntity2 entities and
 * BaseRepository2 repositories. Every public method rejects null or empty input first: writes
 * return silently, findByIds returns an empty list, and findOne throws on a blank id. The method
 * then forwards to the repository chosen by resolveRepository. A non-null getCurrRepository
 * override takes precedence; otherwise the one injected BaseRepository2<E> bean is used and
 * remembered.
 */
package cn.nornerio.core.service;

import cn.nornerio.common.annotation.KeepPublic;
import cn.nornerio.common.util.ExceptionUtil;
import cn.nornerio.common.util.StringUtil;
import cn.nornerio.core.dto.DBSaveParam;
import cn.nornerio.core.entity.BaseEntity2;
import cn.nornerio.core.repository.BaseRepository2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Priority;

import org.springframework.beans.factory.annotation.Autowired;

@KeepPublic
@Priority(1)
public abstract class BaseServiceImpl2<E extends BaseEntity2> implements BaseService2<E> {

    /**
     * Every BaseRepository2 bean matching E. It stays null when Spring finds none, because
     * injection is optional.
     */
    @Autowired(required = false)
    private List<BaseRepository2<E>> repositories;
    /**
     * Filled lazily with the single injected repository; unused whenever a subclass supplies one
     * through getCurrRepository.
     */
    private BaseRepository2<E>       cachedRepository;

    //获得在子类中新的接口
    public BaseRepository2 getCurrRepository() {
        // Null means no subclass repository, so resolution falls through to the injected list.
        return null;
    }

    private boolean isEmptyArray(Object[] objArr) {
        if (objArr == null || objArr.length == 0) {
            return true;
        }
        return false;
    }

    public List<E> findByIds(String... ids) {
        // Empty or null ids short-circuit to an immutable empty list, without needing a
        // repository.
        if (isEmptyArray(ids)) {
            return Collections.emptyList();
        }
        return resolveRepository().findByIds(ids);
    }

    public E findOne(String id) {
        // Blank ids are refused with sys.db.findOne.id.null before resolution.
        if (StringUtil.isBlank(id)) {
            ExceptionUtil.throwBaseRunTimeException("sys.db.findOne.id.null");
        }
        return resolveRepository().findOne(id);
    }

    public void save(E... entities) {
        if (isEmptyArray(entities)) {
            return;
        }
        resolveRepository().save(entities);
    }

    public void save(DBSaveParam dbSaveParam, E... entities) {
        if (isEmptyArray(entities)) {
            return;
        }
        resolveRepository().save(dbSaveParam, entities);
    }

    @Deprecated
    public void saveWhole(E... entities) {
        if (isEmptyArray(entities)) {
            return;
        }
        // Saves with noGenerateNewId set to true, which is what distinguishes this from save.
        DBSaveParam dbSaveParam = new DBSaveParam();
        dbSaveParam.setNoGenerateNewId(true);
        resolveRepository().save(dbSaveParam, entities);
    }


    @Deprecated
    public void update(E... entities) {
        if (isEmptyArray(entities)) {
            return;
        }
        // Forwards exactly like _updateEntityById.
        resolveRepository()._updateEntityById(entities);
    }

    public void _updateEntityById(E... entities) {
        if (isEmptyArray(entities)) {
            return;
        }
        resolveRepository()._updateEntityById(entities);
    }

    @Deprecated
    public void updateAndSave(E... entities) {
        if (isEmptyArray(entities)) {
            return;
        }
        // Forwards exactly like _updateAndSaveHistory.
        resolveRepository()._updateAndSaveHistory(entities);
    }

    public void _updateAndSaveHistory(E... entities) {
        if (isEmptyArray(entities)) {
            return;
        }
        resolveRepository()._updateAndSaveHistory(entities);
    }

    public void _updateAndNoSaveHistory(E... entities) {
        if (isEmptyArray(entities)) {
            return;
        }
        resolveRepository()._updateAndNoSaveHistory(entities);
    }

    @Deprecated
    public void delete(E... entities) {
        if (isEmptyArray(entities)) {
            return;
        }
        // Forwards exactly like _deleteByEntityId.
        resolveRepository()._deleteByEntityId(entities);
    }

    @Deprecated
    public void delete(String... ids) {
        if (isEmptyArray(ids)) {
            return;
        }
        // Forwards exactly like _deleteByIds.
        resolveRepository()._deleteByIds(ids);
    }

    public void _deleteByEntityId(E... entities) {
        if (isEmptyArray(entities)) {
            return;
        }
        resolveRepository()._deleteByEntityId(entities);
    }

    public void _deleteByIds(String... ids) {
        if (isEmptyArray(ids)) {
            return;
        }
        resolveRepository()._deleteByIds(ids);
    }

    /*impl 的泛型*/
    private BaseRepository2<E> resolveRepository() {
        BaseRepository2 current = getCurrRepository();
        // The override is asked first on each call, and its result is not stored in
        // cachedRepository.
        if (current != null) {
            return current;
        }
        if (cachedRepository == null) {
            if (repositories == null) {
                // Error carrying the service class name when no BaseRepository2 bean matched.
                ExceptionUtil.throwBaseRunTimeException("sys.BaseService.noGeneric", this.getClass().getName());
            } else {
                int size = repositories.size();
                // Ambiguity case: up to three simple class names go into the message along with
                // the real count. For example, two beans give "2" and two names.
                if (size != 1) {
                    List<String> names = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        Class<? extends BaseRepository2> clazz = repositories.get(i).getClass();
                        names.add(clazz.getSimpleName());
                        if (i >= 2) {
                            break;
                        }
                    }
                    ExceptionUtil.throwBaseRunTimeException("sys.BaseService.generic.notOnly", this.getClass().getName(), size + "", names.toString());
                }
            }
            // Only one bean remains possible here, so it is cached for all later calls.
            cachedRepository = repositories.get(0);
        }
        return cachedRepository;
    }

}
