package cn.nornerio.dubbotest;

import static org.junit.Assert.assertEquals;

import cn.nornerio.FlyTestSupport;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Dubbo on, with Dubbo's redis registry on the local Redis (own db and group) and an own port.
 */
public class DubbotestDubboOnTest {

    @BeforeClass
    public static void start() {
        // Dubbo waits 10 s for clients when it closes the protocol server; this JVM's own client
        // is still connected then.
        System.setProperty("dubbo.service.shutdown.wait", "0");
        FlyTestSupport.start("--dubbo.application.name=dubbotest",
                "--dubbo.registry.address=redis://127.0.0.1:6379?db.index=11&group=dubbotest&file=target/dubbotest-registry.cache",
                "--dubbo.protocol.port=20991");
    }

    @AfterClass
    public static void stop() {
        FlyTestSupport.context.close();
    }

    @Test
    public void referenceCallsTheExportedService() throws Exception {
        Map<String, Object> answer = new FlyTestSupport().get("/api/dubbotest/dubbotestRemote!greet");
        assertEquals(true, answer.get("success"));
        assertEquals("hello dubbotest", answer.get("obj"));
    }

    @Test
    public void referenceWithoutProviderFailsAsRpcError() throws Exception {
        Map<String, Object> answer = new FlyTestSupport().get("/api/dubbotest/dubbotestRemote!missing");
        assertEquals(false, answer.get("success"));
        assertEquals("sys.rpc.error", answer.get("code"));
        assertEquals("服务不可用", answer.get("msg"));
    }
}
