/*
 * Starts the service with no Dubbo arguments and calls the greet action once. It checks that the
 * reference call fails as an RPC error naming the DubbotestGreeting interface.
 */
package cn.nornerio.dubbotest;

import static org.junit.Assert.assertEquals;

import cn.nornerio.FlyTestSupport;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Dubbo off: @Reference fields get failing proxies.
 */
public class DubbotestProxyOffTest {

    @BeforeClass
    public static void start() {
        // No registry, application name or protocol port is passed, so Dubbo stays off for the
        // whole class.
        FlyTestSupport.start();
    }

    @AfterClass
    public static void stop() {
        FlyTestSupport.context.close();
    }

    @Test
    public void referenceCallFailsAsUnavailableService() throws Exception {
        Map<String, Object> answer = new FlyTestSupport().get("/api/dubbotest/dubbotestRemote!greet");
        assertEquals(false, answer.get("success"));
        assertEquals("sys.rpc.error", answer.get("code"));
        // The message names the full interface of the reference field's type.
        assertEquals("服务[cn.nornerio.dubbotest.service.DubbotestGreeting]不可用!", answer.get("msg"));
    }
}
