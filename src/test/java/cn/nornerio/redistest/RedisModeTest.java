/*
 * Starts the application against a local Redis, database 7, with a custom session cookie name and
 * Tencent header login enabled. The tests run in name order and check where sessions and cache
 * entries land in Redis. They also check how session removal, kick-outs and idle expiry update
 * SessionStore, LoginCache and the sys_login_log table. Helpers at the end log clients in, open
 * Jedis connections, read log rows with plain SQL, and poll for outcomes that arrive later, for up
 * to 15 seconds.
 */
package cn.nornerio.redistest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.nornerio.FlyTestSupport;
import cn.nornerio.base.config.listener.SessionStore;
import cn.nornerio.base.config.security.cache.LoginCache;
import cn.nornerio.common.util.encrypt.DigestUtil;
import cn.nornerio.core.cache.CacheManager;
import cn.nornerio.core.cache.LocalCacheManager;
import cn.nornerio.core.entity.User;
import cn.nornerio.logintest.LoginTestData;
import cn.nornerio.core.service.LoginLogService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.data.redis.serializer.JdkSerializationRedisSerializer;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.session.ExpiringSession;
import org.springframework.session.SessionRepository;

import redis.clients.jedis.Jedis;

/**
 * Redis mode (redis.server set, Redis database 7 of 127.0.0.1:6379): sessions, session events,
 * logout records and the cache.
 */
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class RedisModeTest {

    /**
     * The redis.server fields name the host, port and database that the redis() helper must also
     * open. The token and the Tencent flag feed the header-login test, and the cookie name is
     * asserted after login.
     */
    private static final String[] ARGS = {"--redis.server=127.0.0.1##6379##7##none",
            "--sys.mapsession.name=REDISTESTSID", "--tencent.login.token=redistest-token",
            "--tencent.login.TencentLoginInDbButNotModifyStaffId=true"};
    /**
     * Sent as the User-Agent with each password login.
     */
    private static final String PC = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) Chrome/120.0 Safari/537.36";
    /**
     * This is Spring Session's Redis key prefix. The session hash is the prefix plus the id, and
     * the expiry key is the prefix plus "expires:" plus the id.
     */
    private static final String SESSION_KEY = "spring:session:sessions:";

    @BeforeClass
    public static void start() {
        FlyTestSupport.start(ARGS);
    }

    @AfterClass
    public static void stop() {
        FlyTestSupport.context.close();
    }

    @Test
    public void sessionLivesInRedisAndSurvivesRestart() throws Exception {
        User user = LoginTestData.newUser("normal");
        FlyTestSupport client = login(user);
        // The cookie name comes from sys.mapsession.name in ARGS, not from the default SESSION.
        assertTrue(client.cookie.startsWith("REDISTESTSID="));
        String sessionId = client.cookie.substring("REDISTESTSID=".length());
        try (Jedis jedis = redis()) {
            // Session attributes are hash fields named sessionAttr: plus the attribute name, read
            // here as raw bytes.
            byte[] stored = jedis.hget((SESSION_KEY + sessionId).getBytes(), "sessionAttr:sys_userinfo".getBytes());
            // These two bytes are the Java serialization stream header, which matches the JDK
            // serializer used on the next line.
            assertEquals((byte) 0xac, stored[0]);
            assertEquals((byte) 0xed, stored[1]);
            assertEquals(user.getAccount(), ((User) new JdkSerializationRedisSerializer().deserialize(stored)).getAccount());
            // The expires key's TTL must be over 7100 and at most 7200 seconds, allowing up to 100
            // seconds to pass since the login.
            long ttl = jedis.ttl(SESSION_KEY + "expires:" + sessionId);
            assertTrue(ttl > 7100 && ttl <= 7200);
        }
        ExpiringSession session = (ExpiringSession) FlyTestSupport.context.getBean(SessionRepository.class).getSession(sessionId);
        assertEquals(7200, session.getMaxInactiveIntervalInSeconds());

        // Restarting the context drops everything held in memory. The client's old cookie must
        // still resolve to the logged-in user, which shows the session was reloaded from Redis.
        FlyTestSupport.context.close();
        FlyTestSupport.start(ARGS);
        assertEquals(user.getAccount(), client.get("/api/redistest/redisTest!me").get("obj"));

        // A value that is not Serializable is refused when the session is written.
        client.get("/api/redistest/redisTest!plain");
        // The failed session write shows up as HTTP 500 for this request.
        assertEquals(500, client.status);
        try (Jedis jedis = redis()) {
            assertFalse(jedis.hexists(SESSION_KEY + sessionId, "sessionAttr:redistest_plain"));
        }
    }

    @Test
    public void sessionEventsKeepTheSessionStore() throws Exception {
        // Records the ids that SessionStore reports as removed, for the checks after the kick-out
        // and the expiry.
        List<String> removed = new ArrayList<>();
        SessionStore.getInstance().addListener(session -> removed.add(session.getId()));
        FlyTestSupport kicked = new FlyTestSupport();
        FlyTestSupport idle = new FlyTestSupport();
        kicked.get("/api/core/common!getT");
        idle.get("/api/core/common!getT");
        String kickedId = sessionId(kicked);
        String idleId = sessionId(idle);
        // Poll until both sessions appear in the store, because the kick-out and idle steps need
        // them present first.
        waitFor(() -> storeHas(kickedId) && storeHas(idleId));

        // Once the session is marked as kicked out by an admin, its next request answers
        // sys.AdminKickout. The session then leaves the store, and the listener records it.
        LoginCache.setLogoutType(kickedId, "ADMIN_KICKOUT");
        assertEquals("sys.AdminKickout", kicked.get("/api/core/common!getT").get("code"));
        waitFor(() -> !storeHas(kickedId));
        assertTrue(removed.contains(kickedId));

        // A one-second idle time makes the session expire well within the 15-second wait, after
        // which it must leave the store.
        idle.get("/api/redistest/redisTest!idle?seconds=1");
        waitFor(() -> !storeHas(idleId));
        assertTrue(removed.contains(idleId));
    }

    @Test
    public void loggingOutRecordsTheReasonOnce() throws Exception {
        User user = LoginTestData.newUser("normal");
        FlyTestSupport first = login(user);
        // A second login of the same user makes LoginCache mark the first session OTHER_LOGIN, as
        // checked below.
        FlyTestSupport second = login(user);
        String firstId = sessionId(first);
        String secondId = sessionId(second);
        waitFor(() -> storeHas(firstId) && storeHas(secondId));
        assertEquals("OTHER_LOGIN", LoginCache.getLogoutType(firstId));

        // The first session is invalidated on its next request (LogoutFilter2).
        assertEquals("sys.OtherLogin", first.get("/api/redistest/redisTest!me").get("code"));
        // After the first session leaves the store, three things must hold: its row holds
        // OTHER_LOGIN with a logout time, the cached reason is gone, and only the second login
        // remains in the user's login infos.
        Map<String, Object> log = waitForLogout(firstId);
        assertEquals("OTHER_LOGIN", log.get("logoutType"));
        assertNotNull(log.get("logoutTime"));
        assertNull(LoginCache.getLogoutType(firstId));
        assertEquals(1, LoginCache.getLoginInfos(user.getId()).size());

        // Only a row without a logout type is updated.
        FlyTestSupport.context.getBean(LoginLogService.class)
                .updateLogoutTypeBySessionIdAndLogoutTypeIsNull(user.getId(), firstId, "LOGOUT", new Date());
        assertEquals("OTHER_LOGIN", findLog(firstId).get("logoutType"));

        // The second session expires after its idle time: no reason is cached, so LOGOUT.
        second.get("/api/redistest/redisTest!idle?seconds=1");
        assertEquals("LOGOUT", waitForLogout(secondId).get("logoutType"));
        // With both sessions ended, the user has no login infos left.
        assertTrue(LoginCache.getLoginInfos(user.getId()).isEmpty());
    }

    @Test
    public void loggingOutSkipsTencentSessions() throws Exception {
        User user = LoginTestData.newUser("normal");
        FlyTestSupport client = login(user);
        String sessionId = sessionId(client);
        waitFor(() -> storeHas(sessionId));
        // The same user again through the Tencent header login in this session.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
        String sign = DigestUtil.sha256().digest(timestamp + "redistest-token" + "seq" + ",12345678,"
                + user.getAccount() + "," + timestamp);
        // The same request also sets the idle time to one second, so the session ends soon after
        // the header login.
        client.get("/api/redistest/redisTest!idle?seconds=1", "timestamp", timestamp, "signature", sign,
                "x-rio-seq", "seq", "staffid", "12345678", "staffname", user.getAccount());
        try (Jedis jedis = redis()) {
            // The header login switched the session's login type attribute to TENCENT.
            assertEquals("TENCENT", new JdkSerializationRedisSerializer().deserialize(
                    jedis.hget((SESSION_KEY + sessionId).getBytes(), "sessionAttr:sys_loginType".getBytes())));
        }
        // The expiry event has been handled once the session has left the store.
        waitFor(() -> !storeHas(sessionId));
        // For this TENCENT session, ending it writes no logout type, and the user's single login
        // info entry stays.
        assertNull(findLog(sessionId).get("logoutType"));
        assertEquals(1, LoginCache.getLoginInfos(user.getId()).size());
    }

    @Test
    public void cacheGoesToRedisWithItsTimesToLive() throws Exception {
        String key = "k" + System.nanoTime();
        CacheManager.put("redistest_", key, "v1");
        assertEquals("v1", CacheManager.get("redistest_", key));
        assertTrue(CacheManager.contains("redistest_", key));
        CacheManager.put(CacheManager.NO_EXPIRE_KEY_PREFIX + "redistest_", key, "v2");
        // Three puts test three TTL rules: the plain prefix gets a default TTL, the NO_EXPIRE
        // prefix gets none, and the third prefix takes the explicit 30 seconds.
        CacheManager.put("redistest_ttl_", key, "v3", 30);
        try (Jedis jedis = redis()) {
            long ttl = jedis.ttl("redistest_" + key);
            // The default TTL must lie between 7700 and 7800 seconds, a 100-second margin. Redis
            // reports -1 for a key that exists without an expiry.
            assertTrue(ttl > 7700 && ttl <= 7800);
            assertEquals(-1L, (long) jedis.ttl(CacheManager.NO_EXPIRE_KEY_PREFIX + "redistest_" + key));
            ttl = jedis.ttl("redistest_ttl_" + key);
            assertTrue(ttl > 0 && ttl <= 30);
        }
        CacheManager.remove("redistest_", key);
        CacheManager.remove(CacheManager.NO_EXPIRE_KEY_PREFIX + "redistest_", key);
        CacheManager.remove("redistest_ttl_", key);
        assertFalse(CacheManager.contains("redistest_", key));
        assertNull(CacheManager.get("redistest_", key));

        // LocalCacheManager keeps to the local map even in Redis mode.
        LocalCacheManager.put("redistest_local_", key, "v4");
        assertEquals("v4", LocalCacheManager.get("redistest_local_", key));
        // CacheManager reads Redis in this mode, so it cannot see the local-only entry.
        assertNull(CacheManager.get("redistest_local_", key));
        LocalCacheManager.remove("redistest_local_", key);
    }

    /** Gets a token (which opens the session) and logs in with the password. */
    private static FlyTestSupport login(User user) throws Exception {
        FlyTestSupport client = new FlyTestSupport();
        client.get("/api/core/common!getT");
        Map<String, Object> answer = client.post("/api/redistest/redisTest!login",
                "account=" + user.getAccount() + "&password=" + LoginTestData.PASSWORD, "User-Agent", PC);
        // If the login fails, the response text becomes the assertion message.
        assertEquals(client.text, true, answer.get("success"));
        return client;
    }

    private static String sessionId(FlyTestSupport client) {
        // The cookie has the form name=value, so everything after the first '=' is the session id,
        // whatever the cookie name.
        return client.cookie.substring(client.cookie.indexOf('=') + 1);
    }

    private static boolean storeHas(String sessionId) {
        return SessionStore.getInstance().getSessions().stream().anyMatch(s -> s.getId().equals(sessionId));
    }

    /** The login-log row of the session, read with plain SQL: logoutType and logoutTime. */
    private static Map<String, Object> findLog(String sessionId) {
        // queryForMap requires exactly one row, so a missing or duplicated log row for the session
        // fails the test.
        return new JdbcTemplate(FlyTestSupport.context.getBean(DataSource.class)).queryForMap(
                "select logoutType, logoutTime from sys_login_log where sessionId = ?", sessionId);
    }

    /** Waits until the end of the session has been handled (it has left SessionStore). */
    private static Map<String, Object> waitForLogout(String sessionId) throws Exception {
        waitFor(() -> !storeHas(sessionId));
        return findLog(sessionId);
    }

    /**
     * Polls every 100 ms for up to 15 seconds. The condition is checked before the deadline, so a
     * condition that turns true on the last try still passes. Otherwise the test fails with "timed
     * out".
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    /**
     * Opens a new connection on each call, which the caller closes in try-with-resources.
     * select(7) targets the database set in ARGS.
     */
    private static Jedis redis() {
        Jedis jedis = new Jedis("127.0.0.1", 6379);
        jedis.select(7);
        return jedis;
    }
}
