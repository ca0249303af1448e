package cn.nornerio.common.exception;

import cn.nornerio.common.annotation.KeepPublic;

import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Unchecked exception carrying an i18n message code and its arguments. The code may also be
 * free text; {@link #getErrMsg()} then gives that text back when the code has no bundle entry.
 * An instance made without a code only wraps its cause (see ExceptionUtil.rethrow).
 */
@KeepPublic
public class BaseRunTimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final String code;
    private final String[] args;

    public BaseRunTimeException(String code) {
        this(code, null, null);
    }

    public BaseRunTimeException(String code, String[] args) {
        this(code, args, null);
    }

    public BaseRunTimeException(String code, Throwable cause) {
        this(code, null, cause);
    }

    /**
     * For subclasses with a fixed code; an empty args array is kept as null.
     */
    protected BaseRunTimeException(String code, String[] args, Throwable cause) {
        super(buildMessage(code, args, cause), cause);
        this.code = code;
        this.args = (args == null || args.length == 0) ? null : args;
    }

    private static String buildMessage(String code, String[] args, Throwable cause) {
        if (code == null) {
            return cause == null ? null : cause.toString();
        }
        return (args == null || args.length == 0) ? code : code + " " + Arrays.toString(args);
    }

    public String getCode() {
        return code;
    }

    public String[] getArgs() {
        return args;
    }

    /**
     * Readable text used when the code has no bundle entry: the code plus its arguments. Null
     * when there is no code, so that the cause decides the message.
     */
    public String getErrMsg() {
        return code == null ? null : buildMessage(code, args, null);
    }

    /**
     * True when this exception wraps a cause, i.e. an unexpected error to be logged with its
     * stack trace; false for plain business codes.
     */
    public boolean isExcetion() {
        return getCause() != null;
    }

    /**
     * The deepest BaseRunTimeException in the cause chain (this instance excluded), or null.
     */
    public BaseRunTimeException getFirstBaseRunTimeException() {
        BaseRunTimeException first = null;
        Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<Throwable, Boolean>());
        seen.add(this);
        Throwable t = getCause();
        while (t != null && seen.add(t)) {
            if (t instanceof BaseRunTimeException) {
                first = (BaseRunTimeException) t;
            }
            t = t.getCause();
        }
        return first;
    }
}
