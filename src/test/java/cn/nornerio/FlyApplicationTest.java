/*
 * Integration tests on the whole application, which is started once for the class through
 * FlyTestSupport and closed after it. The first test works over HTTP: the token endpoint with a
 * GET and a cross-origin POST, a login-guarded endpoint called from a client with no session, and
 * the Druid monitor paths. The second test takes the session listener out of its registration bean
 * and feeds it mock session events. It checks that SessionRegistryService follows a session's
 * creation, id change and destruction.
 */
package cn.nornerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import cn.nornerio.base.config.listener.SessionListener;
import cn.nornerio.core.service.SessionRegistryService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.boot.web.servlet.ServletListenerRegistrationBean;
import org.springframework.mock.web.MockHttpSession;

public class FlyApplicationTest {

    @BeforeClass
    public static void start() {
        FlyTestSupport.start();
    }

    @AfterClass
    public static void stop() {
        FlyTestSupport.context.close();
    }

    @Test
    public void getTAnswersTokenAndGuardedPathAsksForLogin() throws Exception {
        FlyTestSupport client = new FlyTestSupport();
        Map<String, Object> get = client.get("/api/core/common!getT");
        assertEquals(true, get.get("success"));
        // The token is 32 lowercase hex characters.
        assertTrue(((String) get.get("obj")).matches("[0-9a-f]{32}"));
        Map<String, Object> post = client.post("/api/core/common!getT", "", "Origin", "http://any.example");
        assertEquals(true, post.get("success"));
        // server.crossdomain is not set: no CORS headers
        assertFalse(client.headers.containsKey("Access-Control-Allow-Origin"));
        // GET and POST both answer, and each call returns a different token.
        assertNotEquals(get.get("obj"), post.get("obj"));

        // A new client sends no session cookie, so this call runs without a login.
        Map<String, Object> guarded = new FlyTestSupport().get("/api/core/user!list");
        assertEquals(false, guarded.get("success"));
        assertEquals("sys.NotLogin", guarded.get("code"));
        assertEquals("用户未登录或登录已超时，请重新登录", guarded.get("msg"));

        // nornerio.druid.user and password are not set: no Druid monitor
        FlyTestSupport druid = new FlyTestSupport();
        druid.post("/druid/submitLogin", "loginUsername=druid&loginPassword=druid");
        // Whatever comes back, the login must not answer with the text success.
        assertNotEquals("success", druid.text);
        druid.get("/druid/index.html");
        assertEquals(404, druid.status);
    }

    @Test
    public void sessionListenerEventsKeepTheRegistry() {
        SessionListener listener = (SessionListener) FlyTestSupport.context
                .getBean("SessionListener", ServletListenerRegistrationBean.class).getListener();
        SessionRegistryService registry = FlyTestSupport.context.getBean(SessionRegistryService.class);
        List<HttpSession> removed = new ArrayList<>();
        // Collects each session the registry drops, so removals can be counted.
        registry.registerOnRemoveCallback(removed::add);

        MockHttpSession session = new MockHttpSession(null, "old-id");
        listener.sessionCreated(new HttpSessionEvent(session));
        assertTrue(registry.getAllSessions().contains(session));

        MockHttpSession renamed = new MockHttpSession(null, "new-id");
        // The event carries the renamed session and the old id; the entry is replaced rather than
        // added, so the count stays 1.
        listener.sessionIdChanged(new HttpSessionEvent(renamed), "old-id");
        assertEquals(1, registry.getNumberOfSessions());
        assertTrue(registry.getAllSessions().contains(renamed));

        listener.sessionDestroyed(new HttpSessionEvent(renamed));
        assertFalse(registry.getAllSessions().contains(renamed));
        // One callback in total across the id change and the destroy.
        assertEquals(1, removed.size());
    }
}
