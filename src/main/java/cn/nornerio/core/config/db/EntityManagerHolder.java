/*
 * Keeps per-thread EntityManagers, one for each entity manager factory bean that DataSourceRouter
 * resolves. getEntityManager lazily creates the thread's map, resolves the table to a bean name,
 * builds a manager from that Spring bean on first use and joins it to the current transaction on
 * each call. bindEntityManager adds a caller-supplied manager under a fixed key.
 * closeEntityManagers detaches the thread's map and closes every manager in it, retrying once
 * after a failure, so it must run at the end of each unit of work or managers stay on the thread.
 * singleBeanFlag is a separate per-thread boolean.
 */
package cn.nornerio.core.config.db;

import cn.nornerio.common.util.ExceptionUtil;
import cn.nornerio.common.util.LogUtil;
import cn.nornerio.core.common.SpringContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.orm.jpa.EntityManagerFactoryUtils;

public class EntityManagerHolder {

    private static Logger logger = LogManager.getLogger();
    private static Logger rootLogger = LogManager.getRootLogger();

    private static Map<String,ThreadLocal<EntityManager>> threadLocalManagers = new HashMap<>();
    //per-thread EntityManagers, keyed by entityManagerFactory bean name
    private static ThreadLocal<Map<String, EntityManager>> threadManagerMap = new ThreadLocal<>();

    /**
     * Absent on a thread until bindSingleBean; unbindSingleBean removes it rather than storing
     * false.
     */
    private static ThreadLocal<Boolean> singleBeanFlag = new ThreadLocal<>();
    private static final String singleBeanKey = "singleBeanKey";


    public static Boolean isSingleBeanBound() {
        Boolean flag = singleBeanFlag.get();
        // An unset flag reads as false.
        return flag == null ? false : flag.booleanValue();
    }

    public static void bindSingleBean() {
        singleBeanFlag.set(true);
    }

    public static void unbindSingleBean() {
        singleBeanFlag.remove();
    }

    public static EntityManager getEntityManager(String tableName) {
        // Created on the first call per thread; closeEntityManagers removes it again.
        Map<String, EntityManager> map = threadManagerMap.get();
        if (map == null) {
            map = new HashMap<>();
            threadManagerMap.set(map);
        }
        // A null table name resolves to the default source's bean name.
        String key = DataSourceRouter.resolveKey(tableName);
        DataBaseObject dataBaseObject = DataSourceRouter.getObjectByKey(key);
            // Logged on every call at info level. The resolved key must exist in the router's
            // settings map, since its fields are read here.
            rootLogger.info(dataBaseObject.getDbprefix()+" "+dataBaseObject.getDbType().name()+" "+tableName+" "+ key);

        // Cached by bean name, so all tables served by one source share one manager within a
        // thread.
        EntityManager entityManager = map.get(key);
        if (entityManager == null) {
            // The router's keys double as bean names here, such as "entityManagerFactoryBean" or
            // "entityManagerFactoryBean_2", so they must match the EntityManagerFactory bean
            // names.
            EntityManagerFactory factory = SpringContext.getBean(key, EntityManagerFactory.class);
            entityManager = factory.createEntityManager();

            map.put(key, entityManager);
        }
        // Under JPA, joinTransaction throws TransactionRequiredException when no transaction is
        // active, so callers need an open transaction.
        if (!entityManager.isJoinedToTransaction()) {
            entityManager.joinTransaction();
        }
        return entityManager;
    }

    public static void bindEntityManager(EntityManager entityManager) {
        Map<String, EntityManager> map = threadManagerMap.get();
        if (map == null) {
            map = new HashMap<>();
            threadManagerMap.set(map);
        }
        // Stored under a fixed key beside the per-factory managers, so closeEntityManagers closes
        // it too. A second bind on the same thread throws and keeps the manager bound first.
        EntityManager oldValue = map.putIfAbsent(singleBeanKey, entityManager);
        if (oldValue != null) {
            logger.error( new StringBuilder().append(
                            "Already value [").append(oldValue).append("] for key [").append(
                            singleBeanKey).append("] bound to thread [").append(
                            Thread.currentThread().getName()).append("]").toString());
            ExceptionUtil.throwBaseRunTimeException("sys.baseRepository.setEntityManager.error");
        }
    }

    public static void closeEntityManagers() {

        // Nothing was ever obtained or bound on this thread.
        Map<String,EntityManager>  map = threadManagerMap.get();
        if (map==null) {
            return;
        }
        // Detached before closing, so the thread holds no managers even if closing throws.
        threadManagerMap.remove();
        boolean closeFailed = false;
        // Each failure is logged and the loop continues, so one bad manager does not stop the
        // others from closing.
        for (EntityManager entityManager : map.values()) {
            try{
                EntityManagerFactoryUtils.closeEntityManager(entityManager);
            } catch (Throwable ex){
                closeFailed = true;
                LogUtil.logException(ex);
            }
        }


        //清理出错的处理逻辑，如果发现清理出错，需要再另外尝试清理一次。
        if(closeFailed) {
            // The retry covers every manager, including those closed successfully in the first
            // pass. Only retry failures propagate: all are logged, and the last one is rethrown
            // after the pass ends.
            Collection<EntityManager> entityManagers = map.values();
            boolean retryFailed = false;
            Throwable lastRetryException = null;
            for (EntityManager entityManager : entityManagers) {
                try{
                    EntityManagerFactoryUtils.closeEntityManager(entityManager);
                } catch (Throwable ex){
                    retryFailed = true;
                    lastRetryException = ex;
                    LogUtil.logException(ex);
                }
            }
            if(retryFailed){
                ExceptionUtil.rethrow(lastRetryException);
            }
        }

        //最后移除线程变量
        threadManagerMap.remove();
    }

}
