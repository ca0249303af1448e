/*
 * Finds the database column name of an entity class's field named id and caches it per class name,
 * and tests whether an id value counts as empty. The name comes from the field's JPA @Column,
 * falling back to the field name when that name is blank.
 */
package cn.nornerio.core.column;

import cn.nornerio.common.util.ExceptionUtil;
import cn.nornerio.common.util.Reflections;
import cn.nornerio.common.util.StringUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.Column;

/**
 * 解析主键字段名
 */
public class IdColumnResolver {
    private static Map<String, String> idColumnCache = new ConcurrentHashMap<String, String>(100);

    /**
     * 根据类获取标识字段名字，结果按类名缓存
     */
    public static String getIdColumnName(Class clazz) {

        String className = clazz.getName();
        // Keyed by class name, so classes sharing a name across class loaders share one entry.
        if (IdColumnResolver.idColumnCache.containsKey(className)) {
            return IdColumnResolver.idColumnCache.get(className);
        }

        // 获取字段
        Field idField = Reflections.getDeclaredField(clazz, "id");
        if (idField == null) {
            // A class without an id field, or whose id field lacks @Column, gets an exception
            // raised through ExceptionUtil instead of a result.
            ExceptionUtil.throwBaseRunTimeException("sys.getIdString.field.null");
        }
        // 获取Column
        Column column = idField.getAnnotation(Column.class);
        if (column == null) {
            ExceptionUtil.throwBaseRunTimeException("sys.getIdString.columnConfig.null");
        }
        String idColumn = column.name();
        // Example: @Column(name = "user_id") gives user_id, while @Column with no name set gives
        // id.
        if (StringUtil.isBlank(idColumn)) {
            idColumn = idField.getName();
        }
        IdColumnResolver.idColumnCache.put(className, idColumn);
        return idColumn;
    }

    /**
     * Strings are empty when blank per StringUtil; any other id, Long included, is empty only when
     * null, since a value passing instanceof Long is never null.
     */
    public static boolean isEmpty(Serializable id) {
        if (id instanceof String) {
            return StringUtil.isBlank((String) id);
        }
        if (id instanceof Long) {
            if (id == null) {
                return true;
            }
            return false;
        }
        if (id == null) {
            return true;
        }
        return false;
    }

}
