package cn.nornerio.common.util;

import cn.nornerio.common.annotation.KeepPublic;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Exception logging helpers.
 */
@KeepPublic
public class LogUtil {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Logs the throwable at ERROR level with its stack trace.
     */
    public static void logException(Throwable t) {
        logger.error(t == null ? null : t.toString(), t);
    }

    /**
     * The full stack trace as text, "" for null.
     */
    public static String getStackTrace(Throwable t) {
        return t == null ? "" : ExceptionUtils.getStackTrace(t);
    }
}
