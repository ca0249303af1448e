/*
 * Supplies the log4j converter behind the %account pattern key: log4j obtains it through
 * newInstance, which always returns one shared instance, and format appends the account from
 * WebUtils.getLoginUserAccount for each event, or a single space when that account is null.
 */
package cn.nornerio.base.config.log;

import cn.nornerio.common.annotation.KeepPublic;
import cn.nornerio.core.web.WebUtils;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.pattern.ConverterKeys;
import org.apache.logging.log4j.core.pattern.LogEventPatternConverter;

/**
 * 日志记录当前用户，在配置文件中使用 %account
 */
@Plugin(name = "LogUserPatternConverter", category = "Converter")
@ConverterKeys("account")
@KeepPublic
public class LogUserPatternConverter extends LogEventPatternConverter {

    private static final LogUserPatternConverter instance = new LogUserPatternConverter();

    /**
     * Log4j's plugin lookup calls this static factory; the options are not read, so every pattern
     * using %account gets the same converter.
     */
    public static LogUserPatternConverter newInstance(final String[] options) {
        return LogUserPatternConverter.instance;
    }

    private LogUserPatternConverter() {
        super("account", "account");
    }

    @Override
    public void format(LogEvent event, StringBuilder toAppendTo) {
        String loginUserAccount = WebUtils.getLoginUserAccount();
        toAppendTo.append(loginUserAccount == null ? " " : loginUserAccount);
    }
}
