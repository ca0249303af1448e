/*
 * Generic service base that forwards find, save, update and delete calls for entity type E to one
 * repository after guarding against empty input. Each public method checks its arguments first and
 * then calls resolveRepository. resolveRepository prefers the repository a subclass returns from
 * getCurrRepository. Otherwise it uses the single injected BaseRepository<E> bean and caches it
 * for later calls. Null or zero-length varargs make writes return without touching any repository,
 * and make findByIds return an empty list. The deprecated methods forward to the same repository
 * operations as their underscore-prefixed replacements.
 */
package cn.nornerio.core.service;

import cn.nornerio.common.annotation.KeepPublic;
import cn.nornerio.common.util.ExceptionUtil;
import cn.nornerio.common.util.StringUtil;
import cn.nornerio.core.dto.DBSaveParam;
import cn.nornerio.core.entity.BaseEntity;
import cn.nornerio.core.repository.BaseRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Priority;

import org.springframework.beans.factory.annotation.Autowired;

@KeepPublic
@Priority(1)
public abstract class BaseServiceImpl<E extends BaseEntity> implements BaseService<E> {

    /**
     * Spring fills this with every BaseRepository bean whose generic type matches E. With required
     * = false it stays null when none match, and resolveRepository reports that as an error.
     */
    @Autowired(required = false)
    private List<BaseRepository<E>> repositories;
    /**
     * Set by the first resolveRepository call that finds exactly one injected repository, then
     * reused. It is never consulted while getCurrRepository returns non-null.
     */
    private BaseRepository<E>       cachedRepository;

    //获得在子类中新的接口
    public BaseRepository getCurrRepository() {
        // Returning null makes resolveRepository fall back to the injected list. Overriding
        // subclasses, such as BaseUserServiceImpl, return their own repository, and that override
        // is checked on every call.
        return null;
    }

    private boolean isEmptyArray(Object[] objArr) {
        if (objArr == null || objArr.length == 0) {
            return true;
        }
        return false;
    }

    public List<E> findByIds(String... ids) {
        // A null or empty id array returns an immutable empty list without resolving a repository,
        // so even a service with no repository answers it.
        if (isEmptyArray(ids)) {
            return Collections.emptyList();
        }
        return resolveRepository().findByIds(ids);
    }

    public E findOne(String id) {
        // A null or blank id raises sys.db.findOne.id.null before any repository is resolved.
        if (StringUtil.isBlank(id)) {
            ExceptionUtil.throwBaseRunTimeException("sys.db.findOne.id.null");
        }
        return resolveRepository().findOne(id);
    }

    @Override
    public void save(E... entities) {
        if (isEmptyArray(entities)) {
            return;
        }
        resolveRepository().save(entities);
    }

    //增加参数，控制保存行为
    public void save(DBSaveParam dbSaveParam, E... entities) {
        if (isEmptyArray(entities)) {
            return;
        }
        resolveRepository().save(dbSaveParam, entities);
    }

    //@see DBSaveParam.noGenerateNewId
    @Deprecated
    public void saveWhole(E... entities) {
        if (isEmptyArray(entities)) {
            return;
        }
        // Equivalent to save with a DBSaveParam whose noGenerateNewId flag is true. A fresh
        // parameter object is built on each call.
        DBSaveParam dbSaveParam = new DBSaveParam();
        dbSaveParam.setNoGenerateNewId(true);//新的数据根据传入的 id 保存
        resolveRepository().save(dbSaveParam, entities);
    }

    //不赞成用 用_updateEntityById 代替
    @Deprecated
    public void update(E... entities) {
        if (isEmptyArray(entities)) {
            return;
        }
        // Same repository call as _updateEntityById.
        resolveRepository()._updateEntityById(entities);
    }

    //根据id更新实体物理数据
    public void _updateEntityById(E... entities) {
        if (isEmptyArray(entities)) {
            return;
        }
        resolveRepository()._updateEntityById(entities);
    }

    //更新，旧数据留档历史
    @Deprecated
    public void updateAndSave(E... entities) {
        if (isEmptyArray(entities)) {
            return;
        }
        // Same repository call as _updateAndSaveHistory.
        resolveRepository()._updateAndSaveHistory(entities);
    }

    //更新，旧数据留档历史
    public void _updateAndSaveHistory(E... entities) {
        if (isEmptyArray(entities)) {
            return;
        }
        resolveRepository()._updateAndSaveHistory(entities);
    }

    //更新，旧数据不留档历史
    public void _updateAndNoSaveHistory(E... entities) {
        if (isEmptyArray(entities)) {
            return;
        }
        resolveRepository()._updateAndNoSaveHistory(entities);
    }

    //不建议用
    @Deprecated
    public void delete(E... entities) {
        if (isEmptyArray(entities)) {
            return;
        }
        // Same repository call as _deleteByEntityId, so rows are removed by each entity's id.
        resolveRepository()._deleteByEntityId(entities);
    }

    //不赞成用，_deleteByIds
    @Deprecated
    public void delete(String... ids) {
        if (isEmptyArray(ids)) {
            return;
        }
        // Same repository call as _deleteByIds.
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
    private BaseRepository<E> resolveRepository() {
        // 从子类中找新的 currRepository
        BaseRepository current = getCurrRepository();
        // A subclass override wins on every call and is not cached, so it may return a different
        // repository each time.
        if (current != null) {
            return current;
        }
        if (cachedRepository == null) {
            if (repositories == null) {
                // No matching repository bean was injected. The error names the concrete service
                // class so the unbound generic type can be found.
                ExceptionUtil.throwBaseRunTimeException("sys.BaseService.noGeneric", this.getClass().getName());
            } else {
                int size = repositories.size();
                // Zero or several matching beans are ambiguous. The loop collects the simple class
                // names of at most the first three, stopping once i reaches 2. For example, five
                // beans give size 5 and three names in the message.
                if (size != 1) {
                    List<String> names = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        Class<? extends BaseRepository> clazz = repositories.get(i).getClass();
                        names.add(clazz.getSimpleName());
                        if (i >= 2) {
                            break;
                        }
                    }
                    ExceptionUtil.throwBaseRunTimeException("sys.BaseService.generic.notOnly", this.getClass().getName(), size + "", names.toString());
                }
            }
            // Reached only with exactly one bean, so index 0 is the sole candidate.
            cachedRepository = repositories.get(0);
        }
        return cachedRepository;
    }

}
