package cn.nornerio.common.util;

import cn.nornerio.common.annotation.KeepPublic;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Copies between beans and maps, with type conversion through the commons-beanutils
 * ConvertUtils registry (so globally registered converters apply).
 */
@KeepPublic
public class BeanUtil {

    /**
     * Copies the entries of a Map (or the properties of a bean) into the writable properties of
     * the bean. Keys without a setter and null values are skipped.
     */
    public static void copyPropertiesToBean(Object bean, Object source) {
        if (bean == null || source == null) {
            return;
        }
        Map<?, ?> values = source instanceof Map ? (Map<?, ?>) source : toMap(source);
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (entry.getKey() == null || value == null) {
                continue;
            }
            Method setter = Reflections.findSetter(bean.getClass(), entry.getKey().toString(), value);
            if (setter != null) {
                Reflections.invoke(bean, setter, value);
            }
        }
    }

    /**
     * Turns each bean into a map of property name to value ("class" left out); maps are kept as
     * they are. Null input gives an empty list.
     */
    public static List<Map> convertBeansToMaps(List beans) {
        List<Map> maps = new ArrayList<>();
        if (beans == null) {
            return maps;
        }
        for (Object bean : beans) {
            maps.add(bean instanceof Map ? (Map) bean : toMap(bean));
        }
        return maps;
    }

    private static Map<String, Object> toMap(Object bean) {
        if (bean == null) {
            return null;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(bean)) {
            if (pd.getReadMethod() == null || "class".equals(pd.getName())) {
                continue;
            }
            try {
                map.put(pd.getName(), PropertyUtils.getSimpleProperty(bean, pd.getName()));
            } catch (InvocationTargetException e) {
                ExceptionUtil.rethrow(e.getCause());
            } catch (IllegalAccessException | NoSuchMethodException e) {
                ExceptionUtil.rethrow(e);
            }
        }
        return map;
    }
}
