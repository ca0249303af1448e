/*
 * Decides log4j filter results from a message's text. Each filter overload reduces its input to a
 * string: the raw format or the formatted text for a Message, chosen by useRawMsg, toString for
 * other objects, and the string itself otherwise. It hands that string to checkMessage, which
 * tests minimum length, prefix, suffix and a full regex match in that order. The first failed test
 * returns onMismatch; passing all of them returns onMatch. createFilter builds the filter from
 * configuration attributes, turning a missing length into 0 and resolving PatternFlags names to
 * Pattern constants by reflection.
 */
package cn.nornerio.base.config.log;

import cn.nornerio.common.annotation.KeepPublic;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Pattern;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.filter.AbstractFilter;
import org.apache.logging.log4j.message.Message;

/**
 * 按消息的最小长度、前缀、后缀和正则表达式过滤日志。
 */
@Plugin(name = "MsgLengthAndRegexFilter", category = "Core", elementType = "filter", printObject = true)
@KeepPublic
public final class MsgLengthAndRegexFilter extends AbstractFilter {

    /**
     * A minLength equal to this value switches the length test off.
     */
    private static final int DEFAULT_VALUE = 0;
    private final Pattern pattern;
    /**
     * When true, Message inputs are tested on their unformatted pattern, with placeholders not
     * filled in, instead of the formatted text.
     */
    private final boolean useRawMsg;
    /**
     * Set only through createFilter, which turns a missing attribute into 0, so unboxing it in
     * checkMessage does not meet null.
     */
    private final Integer minLength;
    private final String startWith;
    private final String endWith;

    private MsgLengthAndRegexFilter(final boolean useRawMsg, Integer minLength, String startWith, String endWith, final Pattern pattern, final Result onMatch,
                                    final Result onMismatch) {
        super(onMatch, onMismatch);
        this.pattern = pattern;
        this.useRawMsg = useRawMsg;
        this.minLength = minLength;
        this.startWith = startWith;
        this.endWith = endWith;
    }

    /**
     * The string is tested as given and params are not substituted, so useRawMsg has no effect on
     * this path.
     */
    public Result filter(final Logger logger, final Level level, final Marker marker, final String msg, final Object... params) {
        return this.checkMessage(msg);
    }

    public Result filter(final Logger logger, final Level level, final Marker marker, final Object msg, final Throwable t) {
        if (msg == null) {
            return this.onMismatch;
        }
        return this.checkMessage(msg.toString());
    }

    public Result filter(final Logger logger, final Level level, final Marker marker, final Message msg, final Throwable t) {
        if (msg == null) {
            return this.onMismatch;
        }

        String text = this.useRawMsg ? msg.getFormat() : msg.getFormattedMessage();
        return this.checkMessage(text);
    }

    public Result filter(final LogEvent event) {
        final String text = this.useRawMsg ? event.getMessage().getFormat() : event.getMessage().getFormattedMessage();
        return this.checkMessage(text);
    }

    /**
     * Example with ge=5, startWith "ab" and regex "ab.*z": "abz" fails the length test (3 < 5) and
     * yields onMismatch, while "abcdz" passes all four tests and yields onMatch.
     */
    private Result checkMessage(String text) {
        // msg normal process
        if (text == null) {
            return this.onMismatch;
        }

        // min length process
        if (minLength != DEFAULT_VALUE && text.length() < minLength) {
            return this.onMismatch;
        }

        // start with process
        if (startWith != null && !text.startsWith(startWith)) {
            return this.onMismatch;
        }

        // end with process
        if (endWith != null && !text.endsWith(endWith)) {
            return this.onMismatch;
        }

        // pattern process
        if (this.pattern != null && !this.pattern.matcher(text).matches()) {
            return this.onMismatch;
        }

        return this.onMatch;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("useRaw=").append(this.useRawMsg);
        sb.append(", pattern=").append(this.pattern);
        return sb.toString();
    }

    @PluginFactory
    public static MsgLengthAndRegexFilter createFilter(@PluginAttribute("regex") final String regex, @PluginElement("PatternFlags") final String[] patternFlags,
                                                       @PluginAttribute("ge") Integer minLength,
                                                       @PluginAttribute("startWith") String startWith,
                                                       @PluginAttribute("endWith") String endWith,
                                                       @PluginAttribute("useRawMsg") final Boolean useRawMsgAttribute,
                                                       @PluginAttribute("onMatch") final Result match, @PluginAttribute("onMismatch") final Result mismatch)
            throws IllegalArgumentException, IllegalAccessException {

        // A missing ge becomes 0, which checkMessage reads as no minimum.
        minLength = minLength == null ? DEFAULT_VALUE : minLength;

        int flags = patternFlags(patternFlags);
        // A missing useRawMsg means false and a missing regex means no pattern test; onMatch and
        // onMismatch are passed on as given, with no default applied here.
        return new MsgLengthAndRegexFilter(useRawMsgAttribute != null && useRawMsgAttribute, minLength, startWith, endWith, regex == null ? null : Pattern.compile(regex, flags), match,
                mismatch);
    }

    /**
     * Turns flag names into Pattern's static int constants and ORs them together; null or empty
     * input gives 0. Pattern's declared fields are sorted by name so that each requested name can
     * be found by binary search, and names with no matching field are skipped. Example:
     * CASE_INSENSITIVE and MULTILINE give Pattern.CASE_INSENSITIVE | Pattern.MULTILINE.
     */
    private static int patternFlags(final String[] patternFlags) throws IllegalArgumentException, IllegalAccessException {
        if (patternFlags == null || patternFlags.length == 0) {
            return 0;
        }
        int flags = 0;
        final Field[] fields = Pattern.class.getDeclaredFields();
        // The raw Comparator casts both arguments to Field and orders them by name, the same
        // String ordering that binarySearch later expects in names.
        Arrays.sort(fields, new Comparator() {
            public int compareFields(final Field field, final Field field2) {
                return field.getName().compareTo(field2.getName());
            }

            @Override
            public int compare(final Object o1, final Object o2) {
                return this.compareFields((Field) o1, (Field) o2);
            }
        });
        // names keeps the sorted order of fields, so an index found in names is also the index of
        // the matching Field.
        final String[] names = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            names[i] = fields[i].getName();
        }
        for (final String flag : patternFlags) {
            final int index = Arrays.binarySearch(names, flag);
            if (index >= 0) {
                // These constants are static, so the object given to getInt is not used to read
                // the value.
                flags |= fields[index].getInt(Pattern.class);
            }
        }

        return flags;
    }
}
