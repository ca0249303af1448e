/*
 * Starts the application with its default settings and drives login requests through
 * FlyTestSupport clients, each with its own session. The tests compare the code and message of
 * each answer, the sys_login_log rows and the LoginCache entries. Users come from LoginTestData,
 * so every test uses fresh accounts. The kickout test depends on the order of its logins: of two
 * logins of the same device type, only the later one stays valid.
 */
package cn.nornerio.logintest;

import static cn.nornerio.logintest.LoginTestData.CHROME;
import static cn.nornerio.logintest.LoginTestData.IPHONE;
import static cn.nornerio.logintest.LoginTestData.PASSWORD;
import static cn.nornerio.logintest.LoginTestData.newUser;
import static cn.nornerio.logintest.LoginTestData.obj;
import static cn.nornerio.logintest.LoginTestData.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.nornerio.FlyTestSupport;
import cn.nornerio.base.config.security.cache.LoginCache;
import cn.nornerio.base.config.security.cache.LoginInfo;
import cn.nornerio.core.entity.User;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The login gate, the password login of an application controller (BaseUserService.authenticate)
 * and the kickout of an older login, with the shipped settings.
 */
public class PasswordLoginTest {

    private static final String LOGIN = "/api/logintest/login!login";
    private static final String ME = "/api/logintest/login!me";

    @BeforeClass
    public static void start() {
        // No extra arguments are passed, so the default login settings apply.
        FlyTestSupport.start();
    }

    @AfterClass
    public static void stop() {
        FlyTestSupport.context.close();
    }

    private static void assertCode(String code, String msg, Map<String, Object> answer) {
        // A refusal must have success false, and both the code and the message must match.
        assertEquals(false, answer.get("success"));
        assertEquals(code, answer.get("code"));
        assertEquals(msg, answer.get("msg"));
    }

    private static Map<String, Object> login(FlyTestSupport client, String account, String password, String userAgent) throws Exception {
        // The form values are not URL-encoded, so a test can pass an encoded value such as "%20"
        // as is.
        return client.post(LOGIN, "account=" + account + "&password=" + password, "User-Agent", userAgent);
    }

    @Test
    public void gateLetsOnlyNoAuthPathsThrough() throws Exception {
        FlyTestSupport client = new FlyTestSupport();
        assertCode("sys.NotLogin", "用户未登录或登录已超时，请重新登录", client.get(ME));
        assertCode("sys.NotLogin", "用户未登录或登录已超时，请重新登录", client.get("/api/logintest/open!other"));
        // "open!p*" is a prefix under /api/logintest/, "#/api/logintest/open!who" a path from the root
        assertEquals("ping", client.get("/api/logintest/open!ping").get("obj"));
        assertEquals("who", client.get("/api/logintest/open!who").get("obj"));
        assertEquals(true, client.get("/api/core/common!getT").get("success"));
    }

    @Test
    public void passwordLoginPutsUserWithRolesInSessionAndLogsIt() throws Exception {
        User user = newUser("normal", "admin", "dev");
        FlyTestSupport client = new FlyTestSupport();
        Map<String, Object> answer = login(client, user.getAccount(), PASSWORD, CHROME);
        assertEquals(true, answer.get("success"));
        // The password must be removed from the login answer.
        assertNull(obj(answer).get("password"));

        Map<String, Object> me = obj(client.get(ME));
        assertEquals(user.getAccount(), me.get("account"));
        assertNull(me.get("password"));
        // the role query has no order
        assertEquals(new HashSet<>(Arrays.asList("admin", "dev")), new HashSet<>(Arrays.asList(((String) me.get("role")).split(","))));
        assertEquals("LOGIN", me.get("loginType"));

        List<String[]> logs = rows("select loginStatus, loginBrowser, loginOs, loginDevice, loginDeviceType, userId, sessionId"
                + " from sys_login_log where loginCode = ?", user.getAccount());
        assertEquals(1, logs.size());
        String sessionId = logs.get(0)[6];
        assertArrayEquals(new String[] {"SUCCESS", "Chrome 120.0.0.0", "Windows 10", "Computer", "PC", user.getId(), sessionId},
                logs.get(0));
        // One login means exactly one cached entry, for the same session and the PC device type.
        List<LoginInfo> infos = LoginCache.getLoginInfos(user.getId());
        assertEquals(1, infos.size());
        assertEquals(sessionId, infos.get(0).getSessionId());
        assertEquals("PC", infos.get(0).getLoginDevice());
    }

    @Test
    public void clientWithoutUserAgentLogsIn() throws Exception {
        User user = newUser("normal");
        String form = "account=" + user.getAccount() + "&password=" + PASSWORD;
        String answer;
        // A raw socket is used so that no User-Agent header is sent. Connection: close ends the
        // stream, which lets readAllBytes return.
        try (Socket socket = new Socket("127.0.0.1", FlyTestSupport.port)) {
            OutputStream out = socket.getOutputStream();
            // Content-Length uses the character count, which equals the byte count because the
            // form is ASCII.
            out.write(("POST " + LOGIN + " HTTP/1.1\r\nHost: localhost\r\nConnection: close\r\n"
                    + "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: " + form.length() + "\r\n\r\n" + form)
                    .getBytes(StandardCharsets.UTF_8));
            InputStream in = socket.getInputStream();
            answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(answer, answer.contains("\"success\":true"));
        // A login without a user agent is logged with the device type Unknown.
        assertEquals("Unknown", rows("select loginDeviceType from sys_login_log where loginCode = ? and loginStatus = 'SUCCESS'",
                user.getAccount()).get(0)[0]);
    }

    @Test
    public void refusedLoginsAnswerTheirCodeAndWriteFailRows() throws Exception {
        User user = newUser("normal");
        User locked = newUser("LOCK");
        User disabled = newUser("disable");
        String unknown = "x" + user.getAccount();
        FlyTestSupport client = new FlyTestSupport();
        assertCode("sys.login.account.unknown", "用户名或密码错误", login(client, unknown, PASSWORD, CHROME));
        // Both a wrong password and a short one give the same code.
        assertCode("sys.login.password.incorrect", "用户名或密码错误", login(client, user.getAccount(), "secret2", CHROME));
        assertCode("sys.login.password.incorrect", "用户名或密码错误", login(client, user.getAccount(), "abc", CHROME));
        // the password is checked before the status
        assertCode("sys.login.password.incorrect", "用户名或密码错误", login(client, locked.getAccount(), "secret2", CHROME));
        // With the right password, the locked status is reported next.
        assertCode("sys.login.account.locked", "账号已被锁定", login(client, locked.getAccount(), PASSWORD, CHROME));
        assertCode("sys.login.account.disabled", "账号已被禁用", login(client, disabled.getAccount(), PASSWORD, CHROME));
        // None of the refused logins left a session behind.
        assertCode("sys.NotLogin", "用户未登录或登录已超时，请重新登录", client.get(ME));

        String failRows = "select count(*) from sys_login_log where loginCode = ? and loginStatus = 'FAIL'";
        assertEquals("1", rows(failRows, unknown).get(0)[0]);
        // The ordinary user was refused twice, for secret2 and for abc. The locked user was also
        // refused twice, once for the password and once for the status.
        assertEquals("2", rows(failRows, user.getAccount()).get(0)[0]);
        assertEquals("2", rows(failRows, locked.getAccount()).get(0)[0]);
        assertEquals("1", rows(failRows, disabled.getAccount()).get(0)[0]);
    }

    @Test
    public void blankOrMissingAccountOrPasswordIsRefusedByValidation() throws Exception {
        FlyTestSupport client = new FlyTestSupport();
        // "%20" decodes to a single space, which validation treats as blank, just like an empty
        // password or one left out.
        assertCode("sys.validate.error", "用户名或密码不能为空", login(client, "%20", PASSWORD, CHROME));
        assertCode("sys.validate.error", "用户名或密码不能为空", login(client, "someone", "", CHROME));
        assertCode("sys.validate.error", "用户名或密码不能为空", client.post(LOGIN, "account=someone"));
    }

    @Test
    public void secondLoginFromSameDeviceTypeKicksOutTheFirst() throws Exception {
        User user = newUser("normal");
        FlyTestSupport first = new FlyTestSupport();
        FlyTestSupport phone = new FlyTestSupport();
        FlyTestSupport second = new FlyTestSupport();
        login(first, user.getAccount(), PASSWORD, CHROME);
        // The phone login has a different device type, so it is not kicked out by the desktop
        // logins.
        login(phone, user.getAccount(), PASSWORD, IPHONE);
        login(second, user.getAccount(), PASSWORD, CHROME);
        // logging in again in the same session kicks out nobody
        login(second, user.getAccount(), PASSWORD, CHROME);

        // The first request after a kickout answers sys.OtherLogin, and only the next one answers
        // sys.NotLogin.
        assertCode("sys.OtherLogin", "您的账号已在其他地方登录", first.get(ME));
        assertCode("sys.NotLogin", "用户未登录或登录已超时，请重新登录", first.get(ME));
        assertEquals(true, second.get(ME).get("success"));
        assertEquals(true, phone.get(ME).get("success"));
    }
}
