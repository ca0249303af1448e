/*
 * Starts the application once for the class with no Redis settings and checks two fallbacks. The
 * session repository must be the in-memory map one, and CacheManager must keep its entries in the
 * same map that LocalCacheManager reads. The context is closed after all tests.
 */
package cn.nornerio.redistest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.nornerio.FlyTestSupport;
import cn.nornerio.core.cache.CacheManager;
import cn.nornerio.core.cache.LocalCacheManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.session.ExpiringSession;
import org.springframework.session.MapSessionRepository;
import org.springframework.session.SessionRepository;

/**
 * Without redis.server: sessions in memory (MapSessionConfig) and the cache in the local map.
 */
public class LocalModeTest {

    @BeforeClass
    public static void start() {
        FlyTestSupport.start();
    }

    @AfterClass
    public static void stop() {
        FlyTestSupport.context.close();
    }

    @Test
    public void sessionsStayInMemory() throws Exception {
        SessionRepository repository = FlyTestSupport.context.getBean(SessionRepository.class);
        assertTrue(repository instanceof MapSessionRepository);
        FlyTestSupport client = new FlyTestSupport();
        // Asking for a token is enough to open a session, so the client receives the SESSION
        // cookie.
        client.get("/api/core/common!getT");
        assertTrue(client.cookie.startsWith("SESSION="));
        ExpiringSession session = (ExpiringSession) repository.getSession(client.cookie.substring("SESSION=".length()));
        // The session's idle limit must be 7200 seconds, which is two hours.
        assertEquals(7200, session.getMaxInactiveIntervalInSeconds());
    }

    @Test
    public void cacheUsesTheLocalMap() {
        // nanoTime gives a fresh key each run, so no entry left in the shared map by an earlier
        // put can satisfy the checks.
        String key = "k" + System.nanoTime();
        CacheManager.put("redistest_", key, "v1", 1);
        assertTrue(CacheManager.contains("redistest_", key));
        // The same map as LocalCacheManager uses.
        assertEquals("v1", LocalCacheManager.get("redistest_", key));
        CacheManager.remove("redistest_", key);
        assertFalse(CacheManager.contains("redistest_", key));
        assertNull(CacheManager.get("redistest_", key));
    }
}
