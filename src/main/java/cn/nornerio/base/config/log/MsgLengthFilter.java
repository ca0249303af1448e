/*
 * Decides log4j filter results by message length. Each filter overload reduces its input to a
 * string: formatted text for a Message or LogEvent, toString for other objects, and the string
 * itself otherwise. checkLength returns onMatch when that length lies within the configured bounds
 * and onMismatch otherwise. createFilter reads le and ge, where 0 means unbounded, and defaults
 * onMatch to NEUTRAL and onMismatch to DENY.
 */
package cn.nornerio.base.config.log;

import cn.nornerio.common.annotation.KeepPublic;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.filter.AbstractFilter;
import org.apache.logging.log4j.message.Message;

/**
 * 指定消息文本长度的过滤器
 */
@Plugin(name = "MsgLengthFilter", category = "Core", elementType = "filter", printObject = true)
@KeepPublic
public final class MsgLengthFilter extends AbstractFilter {

    /**
     * 0 means no upper bound.
     */
    private final Integer maxLength;

    private final Integer minLength;

    private final boolean negated = false;

    @PluginFactory
    public static MsgLengthFilter createFilter(@PluginAttribute("le") Integer le, @PluginAttribute("ge") Integer ge,
                                               @PluginAttribute("onMatch") Result match, @PluginAttribute("onMismatch") Result mismatch) {
        // A missing or 0 "le" or "ge" sets no bound. With ge=10, a 12-char message matches.
        Integer maxLength = le == null || le == 0 ? 0 : le;
        // A 0 minimum always passes, because a length is never negative.
        Integer minLength = ge == null || ge == 0 ? 0 : ge;
        match = (match == null ? Result.NEUTRAL : match);
        // With both defaults, messages outside the bounds are denied and messages inside them are
        // passed on to later filters to decide.
        mismatch = (mismatch == null ? Result.DENY : mismatch);
        return new MsgLengthFilter(maxLength, minLength, match, mismatch);
    }

    private MsgLengthFilter(final Integer maxLength, final Integer minLength, final Result onMatch, final Result onMismatch) {
        super(onMatch, onMismatch);
        this.maxLength = maxLength;
        this.minLength = minLength;
    }

    /**
     * Length counts UTF-16 chars. A length equal to the minimum or the maximum counts as a match.
     */
    private Result checkLength(final String msg) {
        if (msg == null) {
            return this.onMismatch;
        }

        final int length = msg.length();
        // Example with ge=10 and le=20: a 25-char message fails the upper bound and gets
        // onMismatch, while with le=0 the same message matches.
        if (length >= minLength && (maxLength == 0 || length <= maxLength)) {
            return this.onMatch;
        }
        return onMismatch;
    }

    @Override
    public Result filter(final Logger logger, final Level level, final Marker marker, final String msg, final Object... params) {
        return this.checkLength(msg);
    }

    @Override
    public Result filter(final Logger logger, final Level level, final Marker marker, final Object msg, final Throwable t) {
        if (msg == null) {
            return this.onMismatch;
        }
        return this.checkLength(msg.toString());
    }

    @Override
    public Result filter(final Logger logger, final Level level, final Marker marker, final Message msg, final Throwable t) {
        if (msg == null) {
            return this.onMismatch;
        }

        // There is no raw-format option here, so placeholders are always filled in before the text
        // is measured.
        String text = msg.getFormattedMessage();
        return this.checkLength(text);
    }

    @Override
    public Result filter(final LogEvent event) {
        String text = event.getMessage().getFormattedMessage();
        return this.checkLength(text);
    }
}
