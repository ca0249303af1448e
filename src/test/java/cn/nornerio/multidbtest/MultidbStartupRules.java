package cn.nornerio.multidbtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.nornerio.FlyTestSupport;
import cn.nornerio.common.exception.BaseRunTimeException;

/**
 * Startup rules that stop the start. The settings are read once per JVM (static initialisers), so
 * each rule has its own test class, and with it its own JVM.
 */
final class MultidbStartupRules {

    private MultidbStartupRules() {
    }

    /** Starts the application with the settings and asserts that it fails with the code. */
    static void assertStartFails(String code, String... args) {
        try {
            FlyTestSupport.start(args);
        } catch (Throwable e) {
            for (Throwable cause = e; cause != null; cause = cause.getCause()) {
                if (cause instanceof BaseRunTimeException) {
                    assertEquals(code, ((BaseRunTimeException) cause).getCode());
                    return;
                }
            }
            throw new AssertionError("no " + code, e);
        }
        FlyTestSupport.context.close();
        fail("started");
    }
}
