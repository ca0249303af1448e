package cn.nornerio.common.util;

import cn.nornerio.common.annotation.KeepPublic;

import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.lang3.time.FastDateFormat;

/**
 * Date parsing and formatting in the project's text formats.
 */
@KeepPublic
public class DateUtil {
    private static final String[] PARSE_PATTERNS = {
            "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    private static final FastDateFormat DATE_TIME_LONG = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Parses yyyy-MM-dd, optionally followed by HH:mm, HH:mm:ss or HH:mm:ss.SSS. Null or blank
     * text gives null; any other unparseable text throws IllegalArgumentException.
     */
    public static Date parseDate(String text) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        try {
            return DateUtils.parseDateStrictly(text.trim(), PARSE_PATTERNS);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Unparseable date: " + text, e);
        }
    }

    /**
     * Formats as yyyy-MM-dd HH:mm:ss.SSS; null gives null.
     */
    public static String toDateTimeLongString(Date d) {
        return d == null ? null : DATE_TIME_LONG.format(d);
    }
}
