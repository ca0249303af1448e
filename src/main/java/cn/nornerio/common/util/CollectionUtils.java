/*
 * Treats null and empty collections alike, so callers need no separate null check.
 */
package cn.nornerio.common.util;

import cn.nornerio.common.annotation.KeepPublic;

import java.util.Collection;

/**
 * Null-safe collection checks.
 */
@KeepPublic
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> c) {
        // For example, isEmpty(null) is true and isNotEmpty(null) is false.
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }
}
