package cn.nornerio.core.common.db;

import cn.nornerio.core.annotation.MasterData;

/**
 * 数据库相关的工具方法
 */
public class DBUtils {

    private DBUtils() {
    }

    /**
     * 实体是否为主数据，null 不是主数据
     */
    public static boolean isMasterData(Object entity) {
        if (entity == null) {
            return false;
        }
        return isMasterData(entity.getClass());
    }

    /**
     * 实体类或其父类带有 {@link MasterData} 注解时为主数据
     */
    public static boolean isMasterData(Class<?> entityClass) {
        // MasterData is not @Inherited, so the superclasses are walked explicitly.
        for (Class<?> c = entityClass; c != null && c != Object.class; c = c.getSuperclass()) {
            if (c.isAnnotationPresent(MasterData.class)) {
                return true;
            }
        }
        return false;
    }
}
