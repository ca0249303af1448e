package cn.nornerio.common.util;

import cn.nornerio.common.annotation.KeepPublic;
import cn.nornerio.common.exception.BaseRunTimeException;

/**
 * Throw helpers. Both methods always throw and never return.
 */
@KeepPublic
public class ExceptionUtil {

    /**
     * Throws a BaseRunTimeException with the code and its message arguments.
     */
    public static void throwBaseRunTimeException(String code, String... args) {
        throw new BaseRunTimeException(code, args);
    }

    /**
     * Rethrows RuntimeException and Error unchanged; any other Throwable is wrapped in a
     * BaseRunTimeException without code that keeps it as the cause.
     */
    public static void rethrow(Throwable t) {
        if (t == null) {
            throw new NullPointerException("Throwable to rethrow is null");
        }
        if (t instanceof RuntimeException) {
            throw (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        throw new BaseRunTimeException(null, t);
    }
}
