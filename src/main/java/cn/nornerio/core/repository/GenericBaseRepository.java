/*
 * Implements the behaviour behind the base repository interfaces: the constructor reads the id and
 * entity classes from the subclass's generic declaration, lookups and deletes build criteria on a
 * fresh EntityQueryHelper, and saves and updates stamp audit fields from the logged-in user before
 * persisting or merging through the EntityManager chosen for the entity's table. Writes flush and
 * clear that manager every 200 entities and once at the end, each flush preceded by a trace call
 * ID advance. Updates either merge rows in place or, for master data, mark stored rows isNew 0 and
 * persist copies with the version raised by one.
 */
package cn.nornerio.core.repository;

import cn.nornerio.base.context.TraceContext;
import cn.nornerio.base.util.IdGenerator;
import cn.nornerio.common.util.DateUtil;
import cn.nornerio.common.util.ExceptionUtil;
import cn.nornerio.core.column.IdColumnResolver;
import cn.nornerio.core.common.db.DBHelper;
import cn.nornerio.core.common.db.DBUtils;
import cn.nornerio.core.common.db.EntityQueryHelper;
import cn.nornerio.core.common.db.QueryDto;
import cn.nornerio.core.common.db.expression.Expression;
import cn.nornerio.core.common.db.helper.DbHelperUtil;
import cn.nornerio.core.common.db.helper.SqlHelper;
import cn.nornerio.core.common.db.helper.impl.SqlHelperImpl;
import cn.nornerio.core.common.db.helper.storedprocedure.ProcessDto;
import cn.nornerio.core.common.db.helper.storedprocedure.StoredProcedureHelper;
import cn.nornerio.core.common.db.helper.storedprocedure.impl.StoredProcedureHelperImpl;
import cn.nornerio.core.config.db.EntityManagerHolder;
import cn.nornerio.core.dto.DBSaveParam;
import cn.nornerio.core.entity.CommonEntity;
import cn.nornerio.core.entity.User;
import cn.nornerio.core.web.WebUtils;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.time.Instant;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class GenericBaseRepository<ID extends Serializable, E extends CommonEntity> {

    private Logger logger = LogManager.getLogger();

    /**
     * Comes from the first type argument the direct subclass passes here: Long for both
     * BaseIntRepositoryImpl classes, Integer for BaseIntRepositoryImpl3, String for both
     * BaseRepositoryImpl classes; saveEntities uses it to decide id generation.
     */
    protected final Class<ID> idClass;
    protected final Class<E> entityClass;
    /**
     * Property name used in every id criterion; "id" when entityClass resolves, null otherwise.
     */
    protected final String idString;

    public GenericBaseRepository() {
        Class<?> repositoryClass = getClass();
        Class<?> superclass = getClass().getSuperclass();
        // Walks up from the runtime class until the parent is GenericBaseRepository, so
        // repositoryClass ends as the direct subclass, such as BaseRepositoryImpl, whose generic
        // superclass carries the id type.
        while (GenericBaseRepository.class != superclass) {
            repositoryClass = superclass;
            superclass = superclass.getSuperclass();
        }

        // Type argument 0 is ID; a subclass extending the raw type fails this cast with
        // ClassCastException.
        Type type = ((ParameterizedType) repositoryClass.getGenericSuperclass()).getActualTypeArguments()[0];
        if (type instanceof Class<?>) {
            this.idClass = (Class<ID>) type;
        } else {
            throw new IllegalStateException("Unable to determine idClass!!! ");
        }

        // Try to find an entity from the repository declaration
        Type repositoryType = getClass().getGenericSuperclass();

        // Unlike the id lookup, this starts at the runtime class and stops at the first
        // parameterized superclass, so for a class declared as extending BaseRepositoryImpl<User>
        // it finds BaseRepositoryImpl<User> and takes User; non-generic intermediate classes are
        // skipped.
        while (!(repositoryType instanceof ParameterizedType)) {
            if (!(repositoryType instanceof Class<?>)) {
                throw new IllegalStateException("Unable to determine type arguments because generic superclass neither parameterized type nor class.");
            }
            if (repositoryType == GenericBaseRepository.class) {
                throw new IllegalStateException("Unable to determine type arguments because no parameterized generic superclass found.");
            }
            repositoryType = ((Class<?>) repositoryType).getGenericSuperclass();
        }

        ParameterizedType parameterizedType = (ParameterizedType) repositoryType;
        Type[] arguments = parameterizedType.getActualTypeArguments();
        Type entityClassType = arguments[0];
        // If that argument is still a type variable, as in a generic intermediate class,
        // entityClass and idString stay null and only a warning is logged.
        if (entityClassType instanceof Class<?>) {
            this.entityClass = (Class<E>) entityClassType;
            this.idString = "id";
        } else {
            this.entityClass = null;
            this.idString = null;
            logger.warn(this.getClass() + "==============>repository has no generic!!<==================");
        }
    }

    /**
     * Each flush below and each stored-procedure or SQL helper creation first moves the current
     * TraceContext to its next call ID; getDbHelper does not.
     */
    private void advanceTraceCallId() {
        TraceContext traceContext = TraceContext.getCurrent();
        traceContext.nextCallId();
    }


    protected StoredProcedureHelper getStoredProcedureHelper() {
        advanceTraceCallId();
        return new StoredProcedureHelperImpl();
    }

    protected SqlHelper getSqlHelper() {
        advanceTraceCallId();
        return new SqlHelperImpl();
    }

    /**
     * A new helper per call, so criteria added by one operation never carry into another.
     */
    protected DBHelper<E> getDbHelper() {
        return new EntityQueryHelper<>(entityClass);
    }

    /**
     * Null or zero ids give an immutable empty list without querying; otherwise one IN query on
     * idString after setNoQueryCurrentTenant.
     */
    public List<E> findByIds(ID... ids) {
        if (isNullOrEmpty(ids)) {
            return Collections.emptyList();
        }
        DBHelper helper = getDbHelper();
        helper.setNoQueryCurrentTenant();
        helper.add(Expression.in(idString, ids));
        return helper.list();
    }

    /**
     * Unlike findByIds and findOne, adds no criteria and does not call setNoQueryCurrentTenant.
     */
    public List<E> findAll() {
        DBHelper helper = getDbHelper();
        return helper.list();
    }

    /**
     * An empty id goes to ExceptionUtil.throwBaseRunTimeException with key sys.db.findOne.id.null;
     * otherwise an equality query returns the first row listed, or null when none match.
     */
    public E findOne(ID id) {
        if (IdColumnResolver.isEmpty(id)) {
            ExceptionUtil.throwBaseRunTimeException("sys.db.findOne.id.null");
        }
        DBHelper helper = getDbHelper();
        helper.setNoQueryCurrentTenant();
        helper.add(Expression.eq(idString, id));
        List<E> findList = helper.list();
        if (!findList.isEmpty()) {
            return findList.get(0);
        } else {
            return null;
        }
    }

    private boolean isNullOrEmpty(Object[] objs) {
        if (objs == null || objs.length == 0) {
            return true;
        }
        return false;
    }

    public void _saveAsFuture(E... es) {
        DBSaveParam dbSaveParam = new DBSaveParam();
        dbSaveParam.setTimeType(2);
        saveEntities(dbSaveParam, es);
    }

    /**
     * A fresh DBSaveParam, so its default flags decide id generation and corp and tenant filling.
     */
    public void save(E... es) {
        DBSaveParam dbSaveParam = new DBSaveParam();
        save(dbSaveParam, es);
    }

    public void save(DBSaveParam dbSaveParam, E... es) {
        saveEntities(dbSaveParam, es);
    }

    /**
     * A null or empty array returns before the login user or EntityManager is looked up.
     */
    private void saveEntities(DBSaveParam dbSaveParam, E... es) {
        if (isNullOrEmpty(es)) {
            return;
        }
        boolean isNoGenerateNewId = dbSaveParam.isNoGenerateNewId();
        boolean isUseCurrCorpId = dbSaveParam.isUseCurrCorpId();
        boolean isUseCurrTenantId = dbSaveParam.isUseCurrTenantId();
        boolean isFuture = false;
        if (dbSaveParam.getTimeType() == 2) {
            isFuture = true;
        }

        // One Date and one login-user read serve the whole batch, so every entity gets identical
        // createTime and modiTime.
        Date nowDate = new Date();
        User loginUser = WebUtils.getLoginUser();
        String currentUserId = null;
        Integer currentUserIdVer = null;
        String currentCorpId = null;
        Integer currentCorpIdVer = null;
        String currentOrgId = null;
        Integer currentOrgIdVer = null;
        String currentTenantId = null;
        Integer currentTenantVer = null;
        // With no logged-in user, creator, modifier, corp, org and tenant fields are left as the
        // caller set them.
        if (loginUser != null) {
            currentUserId = loginUser.getId();
            currentUserIdVer = loginUser.getVersion();
            currentCorpId = loginUser.getCorpId();
            currentCorpIdVer = loginUser.getCorpIdVer();
            currentOrgId = loginUser.getOrgId();
            currentOrgIdVer = loginUser.getOrgIdVer();
            currentTenantId = loginUser.getTenantId();
            currentTenantVer = loginUser.getTenantIdVer();
        }
        // Picked by the table name DbHelperUtil parses from entityClass; the whole batch goes
        // through this one manager.
        EntityManager entityManager = EntityManagerHolder.getEntityManager(
                DbHelperUtil.parseTableNameFromEntity(entityClass));
        int count = 1;
        for (CommonEntity commonEntity : es) {
            // Caller-supplied ids must be non-null; a missing version defaults to 1, an existing
            // one is kept.
            if (isNoGenerateNewId) {
                if (commonEntity.getId() == null) {
                    ExceptionUtil.throwBaseRunTimeException("sys.baserepository.id.null");
                }
                if (commonEntity.getVersion() == null) {
                    commonEntity.setVersion(1);
                }
            } else {
                // numeric ids are generated by the database
                commonEntity.setId(this.idClass == Long.class || this.idClass == Integer.class ? null : IdGenerator.nextId());
                // The generated-id path restarts the version at 1 even if the caller set one.
                commonEntity.setVersion(1);
            }

            // The future branch replaces any version chosen above with -1.
            if (isFuture) {
                commonEntity.setIsNew(2);
                commonEntity.setVersion(-1);
            } else {
                commonEntity.setIsNew(1);
            }
            commonEntity.setCreateTime(nowDate);
            commonEntity.setModiTime(nowDate);
            if (currentUserId != null) {
                commonEntity.setCreator(currentUserId);
                commonEntity.setCreatorVer(currentUserIdVer);
                commonEntity.setModiUser(currentUserId);
                commonEntity.setModiUserVer(currentUserIdVer);

                // Forced mode overwrites corp and org; otherwise both are filled only when corpId
                // is null, e.g. an entity with corpId set keeps its own orgId, while one with null
                // corpId gets the user's orgId even if it already had one.
                if (isUseCurrCorpId) {
                    commonEntity.setCorpId(currentCorpId);
                    commonEntity.setCorpIdVer(currentCorpIdVer);
                    commonEntity.setOrgId(currentOrgId);
                    commonEntity.setOrgIdVer(currentOrgIdVer);
                } else {
                    if (commonEntity.getCorpId() == null) {
                        commonEntity.setCorpId(currentCorpId);
                        commonEntity.setCorpIdVer(currentCorpIdVer);
                        commonEntity.setOrgId(currentOrgId);
                        commonEntity.setOrgIdVer(currentOrgIdVer);
                    }
                }

                // Tenant follows the same rule, keyed on tenantId alone.
                if (isUseCurrTenantId) {
                    commonEntity.setTenantId(currentTenantId);
                    commonEntity.setTenantIdVer(currentTenantVer);
                } else {
                    if (commonEntity.getTenantId() == null) {
                        commonEntity.setTenantId(currentTenantId);
                        commonEntity.setTenantIdVer(currentTenantVer);
                    }
                }
            }
            entityManager.persist(commonEntity);
            // count is 1-based, so with 450 entities the manager flushes and clears after the
            // 200th and 400th, and the final flush below writes the last 50.
            if (count % 200 == 0) {
                advanceTraceCallId();
                entityManager.flush();
                // Clearing detaches every entity persisted so far and keeps the persistence
                // context small; callers' objects are no longer managed afterwards.
                entityManager.clear();
            }
            ++count;
        }

        advanceTraceCallId();
        entityManager.flush();
        entityManager.clear();
    }

    private Class<E> getEntityClass() {
        return entityClass;
    }

    @Deprecated
    public void update(E... es) {
        updateEntities(false, es);
    }

    /**
     * One path for the whole array, chosen from the first entity: if DBUtils.isMasterData accepts
     * it, every entity goes through saveHistoryEntities, otherwise all are merged.
     */
    private void updateEntities(boolean updateTime, E... es) {
        if (isNullOrEmpty(es)) {
            return;
        }
        boolean isNeedSaveHistory = false;
        E sampleEntity = es[0];
        if (DBUtils.isMasterData(sampleEntity)) {
            isNeedSaveHistory = true;
        }
        if (isNeedSaveHistory) {
            saveHistoryEntities(updateTime, es);
        } else { // 非主数据
            mergeEntities(updateTime, es);
        }
    }

    /**
     * Collects each entity's id and deletes them with one IN query; the entity objects themselves
     * are not passed on.
     */
    @Deprecated
    public void delete(E... es) {
        if (isNullOrEmpty(es)) {
            return;
        }
        // The unchecked cast succeeds at run time because ID erases to Serializable.
        ID[] ids = (ID[]) new Serializable[es.length];
        for (int i = 0; i < ids.length; i++) {
            E e = es[i];
            ID id = (ID) e.getId();
            ids[i] = id;
        }
        deleteByIds(ids);
    }

    /**
     * Null or empty ids return without a query; otherwise a single criteria delete on idString
     * after setNoQueryCurrentTenant.
     */
    @Deprecated
    private void deleteByIds(ID... ids) {
        if (isNullOrEmpty(ids)) {
            return;
        }
        DBHelper helper = getDbHelper();
        helper.setNoQueryCurrentTenant();
        helper.add(Expression.in(idString, ids));
        helper.delete();
    }

    /**
     * Always merges in place, skipping the master-data check.
     */
    public void _updateAndNoSaveHistory(E... es) {
        mergeEntities(false, es);
    }

    /**
     * Always takes the versioned history path, even for entities DBUtils would not call master
     * data.
     */
    public void _updateAndSaveHistory(E... es) {
        saveHistoryEntities(false, es);
    }

    public void _updateEntityById(E... es) {
        updateEntities(false, es);
    }

    public void _deleteByEntityId(E... es) {
        delete(es);
    }

    public void _deleteByIds(ID... ids) {
        deleteByIds(ids);
    }

    private void checkModiTime(Date entityModiTime, Date dbModiTime, String infoSuffix) {
        if (entityModiTime == null && dbModiTime == null) {
            return;
        }
        if (dbModiTime == null) {
            throwChangeError(infoSuffix + "#dbModiTime:null");
        }
        if (entityModiTime == null) {
            throwChangeError(infoSuffix + "#modiTime:null");
        }
        if (Math.abs(dbModiTime.getTime() - entityModiTime.getTime()) > 1000) {
            String message = infoSuffix + "#modiTime:" + DateUtil.toDateTimeLongString(entityModiTime);
            throwChangeError(message);
        }

    }

    private void checkModiUser(String entityModiUser, String dbModiUser, String infoSuffix) {
        if (entityModiUser == null && dbModiUser == null) {
            return;
        }
        if (dbModiUser == null) {
            throwChangeError(infoSuffix + "#dbModiUser:null");
        }
        if (entityModiUser == null) {
            throwChangeError(infoSuffix + "#modiUser:null");
        }
        if (!entityModiUser.equals(dbModiUser)) {
            String message = infoSuffix + "#modiUser:" + entityModiUser;
            throwChangeError(message);
        }

    }

    private void throwChangeError(String message) {
        ExceptionUtil.throwBaseRunTimeException("sys.db.update.change", new String[]{message});
    }


    /**
     * Stamps modiTime and the login user's modifier fields, then merges each entity; id, version,
     * isNew and creator fields stay as given.
     */
    private void mergeEntities(boolean updateTime, E[] es) {
        if (isNullOrEmpty(es)) {
            return;
        }
        int size = es.length;
        if (size == 0) {
            return;
        }

        Date updateTs = new Date();

        User loginUser = WebUtils.getLoginUser();
        String currentUserId = null;
        Integer currentUserIdVer = null;
        if (loginUser != null) {
            currentUserId = loginUser.getId();
            currentUserIdVer = loginUser.getVersion();
        }

        EntityManager entityManager = EntityManagerHolder.getEntityManager(
                DbHelperUtil.parseTableNameFromEntity(entityClass));

        int count = 1;
        for (CommonEntity commonEntity : es) {

            commonEntity.setModiTime(updateTs);
            if (currentUserId != null) {
                commonEntity.setModiUser(currentUserId);
                commonEntity.setModiUserVer(currentUserIdVer);
            }
            // merge copies state onto a managed instance; the caller's object is not attached, and
            // the same 200-entity flush cadence applies.
            entityManager.merge(commonEntity);
            if (count % 200 == 0) {
                advanceTraceCallId();
                entityManager.flush();
                entityManager.clear();
            }
            ++count;
        }

        advanceTraceCallId();
        entityManager.flush();
        entityManager.clear();

    }

    private void saveHistoryEntities(boolean updateTime, E[] es) {
        if (isNullOrEmpty(es)) {
            return;
        }
        int size = es.length;
        if (size == 0) {
            return;
        }

        Date updateTs = Date.from(Instant.now());

        User loginUser = WebUtils.getLoginUser();
        String currentUserId = null;
        Integer currentUserIdVer = null;
        if (loginUser != null) {
            currentUserId = loginUser.getId();
            currentUserIdVer = loginUser.getVersion();
        }

        EntityManager entityManager = EntityManagerHolder.getEntityManager(
                DbHelperUtil.parseTableNameFromEntity(entityClass));


        // Collected before any entity is changed, so the bulk update targets exactly the ids
        // passed in.
        Serializable[] ids = new Serializable[size];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = es[i].getId();
        }
        // mark the stored rows as no longer new before persisting the new versions
        EntityQueryHelper<E> helper = new EntityQueryHelper<>(entityClass);
        helper.setNoQueryCurrentTenant();
        helper.setUpdateColumn("isNew", 0);
        helper.add(Expression.in(idString, ids));

        // Running this before the persists, which reach the database only at the flushes below,
        // keeps it from resetting the new rows to isNew 0.
        helper.updateByCriteria();

        int count = 1;
        for (CommonEntity commonEntity : es) {

            commonEntity.setModiTime(updateTs);
            if (currentUserId != null) {
                commonEntity.setModiUser(currentUserId);
                commonEntity.setModiUserVer(currentUserIdVer);
            }
            commonEntity.setIsNew(1);
            // E.g. an entity at version 3 is persisted as version 4 with isNew 1; a null version
            // throws NullPointerException when unboxed here.
            commonEntity.setVersion(commonEntity.getVersion() + 1);
            entityManager.persist(commonEntity);
            if (count % 200 == 0) {
                advanceTraceCallId();
                entityManager.flush();
                entityManager.clear();
            }
            ++count;
        }

        advanceTraceCallId();
        entityManager.flush();
        entityManager.clear();

    }

    private void updateEntitiesNoop(boolean updateTime, E... es) {

    }

    /**
     * Builds a new stored-procedure helper per call, advancing the trace call ID, and returns its
     * result unchanged.
     */
    public Map resolveProcessDto(Map restContext, ProcessDto processDto) {
        return getStoredProcedureHelper().resolveProcessDto(restContext, processDto);
    }

    /**
     * Runs on a fresh EntityQueryHelper bound to entityClass, without a trace call ID advance.
     */
    public List<Map> resolveDto(Map restContext, QueryDto queryDto) {
        return getDbHelper().resolveDto(restContext, queryDto);
    }

}
