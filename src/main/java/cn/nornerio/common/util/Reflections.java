package cn.nornerio.common.util;

import cn.nornerio.common.annotation.KeepPublic;

import com.google.common.base.Defaults;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Date;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Reflection helpers that also search superclasses.
 */
@KeepPublic
public class Reflections {

    /**
     * The field declared in the class or one of its superclasses, or null when there is none.
     */
    public static Field getDeclaredField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // try the superclass
            }
        }
        return null;
    }

    /**
     * Calls set&lt;Property&gt;(value) on the target, inherited and non-public setters included.
     * The value is converted to the parameter type; null gives the default of a primitive.
     *
     * @throws IllegalArgumentException if there is no such setter
     */
    public static void invokeSetter(Object target, String property, Object value) {
        Method setter = findSetter(target.getClass(), property, value);
        if (setter == null) {
            throw new IllegalArgumentException("No setter for property [" + property + "] on "
                    + target.getClass().getName());
        }
        invoke(target, setter, value);
    }

    /**
     * The one-parameter instance method set&lt;Property&gt; of the class or a superclass, or null.
     * A non-bridge method whose parameter accepts the value is preferred.
     */
    static Method findSetter(Class<?> clazz, String property, Object value) {
        if (StringUtils.isEmpty(property)) {
            return null;
        }
        String name = "set" + StringUtils.capitalize(property);
        Class<?> valueType = value == null ? null : value.getClass();
        Method fallback = null;
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.getName().equals(name) || m.getParameterTypes().length != 1
                        || Modifier.isStatic(m.getModifiers())) {
                    continue;
                }
                if (!m.isBridge() && ClassUtils.isAssignable(valueType, m.getParameterTypes()[0], true)) {
                    return m;
                }
                if (fallback == null || (fallback.isBridge() && !m.isBridge())) {
                    fallback = m;
                }
            }
        }
        return fallback;
    }

    /**
     * Invokes the one-parameter method with the value converted to its parameter type.
     */
    static void invoke(Object target, Method setter, Object value) {
        Object arg = convert(value, setter.getParameterTypes()[0]);
        try {
            setter.setAccessible(true);
            setter.invoke(target, arg);
        } catch (InvocationTargetException e) {
            ExceptionUtil.rethrow(e.getCause());
        } catch (IllegalAccessException e) {
            ExceptionUtil.rethrow(e);
        }
    }

    /**
     * Converts the value to the type: assignable values (boxing included) pass unchanged, text
     * becomes a Date through DateUtil, anything else goes through the commons-beanutils
     * ConvertUtils registry.
     */
    static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return type.isPrimitive() ? Defaults.defaultValue(type) : null;
        }
        if (ClassUtils.isAssignable(value.getClass(), type, true)) {
            return value;
        }
        if (type == Date.class && value instanceof String) {
            return DateUtil.parseDate((String) value);
        }
        return ConvertUtils.convert(value, type);
    }
}
