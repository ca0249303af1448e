package cn.nornerio.common.util;

import cn.nornerio.common.annotation.KeepPublic;

import java.util.Collection;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Null-safe string helpers. "Empty" means null or ""; "blank" means null or whitespace only.
 */
@KeepPublic
public class StringUtil {
    private static final String DEFAULT_SEPARATOR = ",";

    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return StringUtils.isNotEmpty(s);
    }

    public static boolean isBlank(String s) {
        return StringUtils.isBlank(s);
    }

    public static boolean isNotBlank(String s) {
        return StringUtils.isNotBlank(s);
    }

    /**
     * Null-safe inequality: two nulls are equal.
     */
    public static boolean notEquals(String a, String b) {
        return !Objects.equals(a, b);
    }

    /**
     * Joins the values with ","; a single value comes back unchanged, null gives null.
     */
    public static String join(String[] values) {
        return StringUtils.join(values, DEFAULT_SEPARATOR);
    }

    /**
     * Joins the values with the separator; null gives null, null elements become "".
     */
    public static String join(Collection<?> values, String separator) {
        return values == null ? null : StringUtils.join(values, separator);
    }

    /**
     * Lowercases the first character ("Common" gives "common").
     */
    public static String unCapitalize(String s) {
        return StringUtils.uncapitalize(s);
    }

    /**
     * Pads s on the left with fill up to len characters; a longer s keeps its rightmost len
     * characters. Null is treated as "".
     */
    public static String fillAndSubstrToLen(char fill, String s, int len) {
        String padded = StringUtils.leftPad(s == null ? "" : s, len, fill);
        return StringUtils.right(padded, len);
    }
}
