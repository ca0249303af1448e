/*
 * Starts the application with a login token, then sends requests with staff, ESB or ename headers
 * and checks whether each request is logged in or answered sys.NotLogin. The staff and ESB
 * signatures are SHA-256 hashes built from the headers' own values, so each test can sign a valid
 * request or a tampered one. Tests that change a branch set the system property inside try and
 * clear it in finally, so the next test sees the default again.
 */
package cn.nornerio.logintest;

import static cn.nornerio.logintest.LoginTestData.newUser;
import static cn.nornerio.logintest.LoginTestData.obj;
import static cn.nornerio.logintest.LoginTestData.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cn.nornerio.FlyTestSupport;
import cn.nornerio.common.util.encrypt.DigestUtil;
import cn.nornerio.core.entity.User;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The staff-header login (StaffHeaderLoginFilter) and the ename-header login
 * (EnameHeaderLoginFilter): the headers log a user in and the same request passes the login gate.
 * The branch settings are system properties, which the environment reads at every request.
 */
public class HeaderLoginTest {

    private static final String ME = "/api/logintest/login!me";
    /**
     * A random suffix gives each run its own signing token.
     */
    private static final String TOKEN = "tok-" + LoginTestData.unique();

    @BeforeClass
    public static void start() {
        FlyTestSupport.start("--tencent.login.token=" + TOKEN, "--tencent.login.WesureLoginInDbButNotModifyStaffId=true");
    }

    @AfterClass
    public static void stop() {
        FlyTestSupport.context.close();
    }

    private static long now() {
        // Timestamps are in seconds; these tests show that a timestamp 700 seconds old is refused.
        return System.currentTimeMillis() / 1000L;
    }

    /** Headers of a staff login signed with TOKEN (the signature is compared in lower case). */
    private static String[] staffHeaders(long timestamp, String staffId, String name) {
        // Hashes timestamp, TOKEN, the sequence, the staff id, the name and the ext data, then the
        // timestamp again; with timestamp 100 and staff 1234 the input is "100" + TOKEN +
        // "seq-1,1234,<name>,uid-1100". Upper-casing the hex checks that the comparison ignores
        // case.
        String sign = DigestUtil.sha256().digest(timestamp + TOKEN + "seq-1" + "," + staffId + "," + name + "," + "uid-1" + timestamp);
        return signedHeaders(timestamp, sign.toUpperCase(), staffId, name);
    }

    private static String[] signedHeaders(long timestamp, String sign, String staffId, String name) {
        // The array holds header name and value pairs, so index 5 is the staffid value.
        return new String[] {"timestamp", String.valueOf(timestamp), "signature", sign, "staffid", staffId,
                "staffname", name, "x-rio-seq", "seq-1", "x-ext-data", "uid-1"};
    }

    private static Map<String, Object> me(String... headers) throws Exception {
        return new FlyTestSupport().get(ME, headers);
    }

    private static void assertLoggedIn(String id, String account, String loginType, Map<String, Object> answer) {
        assertEquals(true, answer.get("success"));
        Map<String, Object> me = obj(answer);
        assertArrayEquals(new Object[] {id, account, loginType}, new Object[] {me.get("id"), me.get("account"), me.get("loginType")});
    }

    private static void assertNotLogin(Map<String, Object> answer) {
        assertEquals("sys.NotLogin", answer.get("code"));
    }

    @Test
    public void staffHeadersLogInTheAccountWithPaddedStaffId() throws Exception {
        User user = newUser("normal");
        FlyTestSupport client = new FlyTestSupport();
        // Staff id "1234" comes back left-padded with zeros to eight digits.
        assertLoggedIn("00001234", user.getAccount(), "TENCENT", client.get(ME, staffHeaders(now(), "1234", user.getAccount())));
        // No headers this time: the same client still carries the session created by the first
        // request.
        assertLoggedIn("00001234", user.getAccount(), "TENCENT", client.get(ME));
    }

    @Test
    public void wrongSignatureOrOldTimestampLogsNobodyIn() throws Exception {
        User user = newUser("normal");
        String[] wrong = staffHeaders(now(), "1234", user.getAccount());
        // Changing the staff id after signing leaves a signature that no longer matches.
        wrong[5] = "1235";
        assertNotLogin(me(wrong));
        assertNotLogin(me(staffHeaders(now() - 700, "1234", user.getAccount())));
        // A name with no matching account is refused even though its signature is valid.
        assertNotLogin(me(staffHeaders(now(), "1234", "x" + user.getAccount())));
    }

    @Test
    public void staffLoginKeepsTheStoredIdWhenConfigured() throws Exception {
        User user = newUser("normal");
        System.setProperty("tencent.login.TencentLoginInDbButNotModifyStaffId", "true");
        try {
            // With this property set, the stored user id is kept instead of the padded staff id.
            assertLoggedIn(user.getId(), user.getAccount(), "TENCENT", me(staffHeaders(now(), "1234", user.getAccount())));
        } finally {
            System.clearProperty("tencent.login.TencentLoginInDbButNotModifyStaffId");
        }
    }

    @Test
    public void esbSignatureLogsInTheNamedAccountOrTheSystemUser() throws Exception {
        String esbToken = "esb-" + LoginTestData.unique();
        long timestamp = now();
        // The ESB signature covers only the timestamp and the ESB token, and it is sent in lower
        // case.
        String sign = DigestUtil.sha256().digest(timestamp + esbToken + timestamp);
        // Before the ESB token is set, this same signature logs nobody in.
        assertNotLogin(me(signedHeaders(timestamp, sign, "42", "esbuser")));
        System.setProperty("tencent.login.token.esb", esbToken);
        try {
            assertLoggedIn("00000042", "esbuser", "TENCENT_ESB", me(signedHeaders(timestamp, sign, "42", "esbuser")));
            // Without staff headers, the ESB login falls back to the system user.
            assertLoggedIn("system_uid_998", "system", "TENCENT_ESB", me("timestamp", String.valueOf(timestamp), "signature", sign));
            long old = timestamp - 700;
            // Even with a correctly signed ESB hash, an old timestamp is refused.
            assertNotLogin(me(signedHeaders(old, DigestUtil.sha256().digest(old + esbToken + old), "42", "esbuser")));
        } finally {
            System.clearProperty("tencent.login.token.esb");
        }
    }

    @Test
    public void ssoWithoutUserFollowsWhiteListBlackListAndRegex() throws Exception {
        System.setProperty("tencent.login.SsoLoginWithoutUser", "true");
        System.setProperty("tencent.login.SsoLoginWhiteList", "white1,both1");
        System.setProperty("tencent.login.SsoLoginBlackList", "black1,both1");
        System.setProperty("tencent.login.SsoLoginBlackList.regex", "^bad");
        try {
            // no sys_user row is needed; the white list wins over the black list
            assertLoggedIn("00000077", "both1", "TENCENT_SSO", me(staffHeaders(now(), "77", "both1")));
            // plain1 is on neither list and has no stored row, yet it still logs in.
            assertLoggedIn("00000077", "plain1", "TENCENT_SSO", me(staffHeaders(now(), "77", "plain1")));
            assertNotLogin(me(staffHeaders(now(), "77", "black1")));
            // badguy1 is on no list but matches the black-list pattern ^bad.
            assertNotLogin(me(staffHeaders(now(), "77", "badguy1")));
        } finally {
            System.clearProperty("tencent.login.SsoLoginWithoutUser");
            System.clearProperty("tencent.login.SsoLoginWhiteList");
            System.clearProperty("tencent.login.SsoLoginBlackList");
            System.clearProperty("tencent.login.SsoLoginBlackList.regex");
        }
    }

    @Test
    public void enameHeaderLogsInTheAccount() throws Exception {
        User user = newUser("normal");
        // The ename header logs in the stored user with its own id and the login type WEBSURE.
        assertLoggedIn(user.getId(), user.getAccount(), "WEBSURE", me("X-WESURE-ENAME", user.getAccount()));
    }

    @Test
    public void unknownEnameWritesFailRowAndStaysOut() throws Exception {
        String account = "nobody" + LoginTestData.unique();
        assertNotLogin(me("X-WESURE-ENAME", account));
        // A refused ename login still writes a login-log row marked FAIL.
        assertArrayEquals(new String[] {"WEBSURE", "FAIL"},
                rows("select loginType, loginStatus from sys_login_log where account = ?", account).get(0));
    }
}
