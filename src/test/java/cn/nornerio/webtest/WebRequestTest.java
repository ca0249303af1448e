/*
 * Starts the application once under the /fly context path, with wildcard cross-domain and Druid
 * monitor credentials, and checks the request pipeline over HTTP. The checks cover token issue and
 * pruning in the session, parameter binding and paging, trace ids and TraceIdFilter's log lines,
 * web-log rows, error answers, CORS headers and the Druid monitor. A Log4j appender on
 * TraceIdFilter's logger records each event's id and message, so a test can pick out the lines of
 * one request. A random run tag marks the rows and lines this run produced.
 */
package cn.nornerio.webtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.nornerio.FlyTestSupport;
import cn.nornerio.base.config.filter.TraceIdFilter;
import cn.nornerio.base.util.SystemUtil;

import com.alibaba.druid.pool.DruidDataSource;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.session.ExpiringSession;
import org.springframework.session.SessionRepository;

/**
 * The web request jobs in the started service, deployed under a context path, with
 * server.crossdomain=* and a Druid monitor login.
 */
public class WebRequestTest {

    /**
     * Each test controller call is this prefix followed by the method name.
     */
    private static final String API = "/fly/api/webtest/webtest!";
    /**
     * The list is filled from logging threads, so it is synchronized and must be locked while it
     * is iterated.
     */
    private static final List<String[]> traceLog = Collections.synchronizedList(new ArrayList<>());
    /**
     * The first eight characters of a random UUID, put into request parameters so that queries
     * match only this run's rows and log lines.
     */
    private static final String run = UUID.randomUUID().toString().substring(0, 8);

    @BeforeClass
    public static void start() {
        FlyTestSupport.start("--server.context-path=/fly", "--server.crossdomain=*",
                "--nornerio.druid.user=webdruid", "--nornerio.druid.password=web-secret");
        // Redirects are not followed, so a client sees the Druid 302 itself rather than the login
        // page it points to.
        HttpURLConnection.setFollowRedirects(false);
        LoggerContext logContext = (LoggerContext) LogManager.getContext(false);
        AbstractAppender appender = new AbstractAppender("webtest", null, null) {
            @Override
            public void append(LogEvent event) {
                // Stores the context map's id entry, which tests compare with the request id
                // header, together with the formatted message.
                traceLog.add(new String[] {event.getContextMap().get("id"), event.getMessage().getFormattedMessage()});
            }
        };
        appender.start();
        // Attaches the appender to the logger named after TraceIdFilter.
        logContext.getConfiguration().addLoggerAppender(logContext.getLogger(TraceIdFilter.class.getName()), appender);
    }

    @AfterClass
    public static void stop() {
        FlyTestSupport.context.close();
    }

    @SuppressWarnings("unchecked")
    private static <T> T at(Object map, String key) {
        return (T) ((Map<String, Object>) map).get(key);
    }

    private static String header(FlyTestSupport client, String name) {
        // Returns the first value of a response header, or null when the header is absent.
        List<String> values = client.headers.get(name);
        return values == null ? null : values.get(0);
    }

    @Test
    public void getTIssuesTokensInTheSessionAndDropsThoseTwoMinutesOld() throws Exception {
        FlyTestSupport client = new FlyTestSupport();
        // Both GET and POST issue a token, and each token must be 32 lowercase hex characters.
        String first = at(client.get("/fly/api/core/common!getT"), "obj");
        String second = at(client.post("/fly/api/core/common!getT", ""), "obj");
        assertTrue(first.matches("[0-9a-f]{32}") && second.matches("[0-9a-f]{32}"));

        @SuppressWarnings("unchecked")
        SessionRepository<ExpiringSession> sessions = FlyTestSupport.context.getBean(SessionRepository.class);
        String sessionId = client.cookie.substring(client.cookie.indexOf('=') + 1);
        ExpiringSession session = sessions.getSession(sessionId);
        // The session keeps the set of live tokens under flytoken_key, and each token's issue time
        // in milliseconds under t_ plus the token.
        Set<String> tokens = session.getAttribute("flytoken_key");
        assertEquals(2, tokens.size());
        assertTrue(tokens.contains(first) && tokens.contains(second));
        long issued = session.getAttribute("t_" + first);
        assertTrue(System.currentTimeMillis() - issued < 60000);

        // first dated back 2 minutes, second 1 minute
        client.get(API + "ageToken?token=" + first + "&ms=120000");
        client.get(API + "ageToken?token=" + second + "&ms=60000");
        // Issuing a third token prunes those aged two minutes. first, aged 120000 ms, is dropped,
        // while second, aged 60000 ms, stays, so the set again holds two tokens.
        String third = at(client.get("/fly/api/core/common!getT"), "obj");

        // Reloaded from the repository to see what the getT request saved.
        session = sessions.getSession(sessionId);
        tokens = session.getAttribute("flytoken_key");
        assertEquals(2, tokens.size());
        assertTrue(tokens.contains(second) && tokens.contains(third));
        assertNull(session.getAttribute("t_" + first));
        assertNotNull(session.getAttribute("t_" + third));
    }

    @Test
    public void controllerMethodsAnswerWithTheirParameters() throws Exception {
        FlyTestSupport client = new FlyTestSupport();
        // The repeated a values are joined with commas. The _r and _m parameters go to base
        // instead of params.
        Object form = client.get(API + "params?a=1&a=2&b=x&_r=r1&_m=m1").get("obj");
        assertEquals("1,2", at(at(form, "params"), "a"));
        assertEquals("x", at(at(form, "params"), "b"));
        assertNull(at(at(form, "params"), "_r"));
        assertEquals("r1", at(at(form, "base"), "_r"));
        assertEquals("m1", at(at(form, "base"), "_m"));

        // flyContent carries URL-encoded JSON. Its fields join params with their JSON types, so y
        // stays a number, alongside the plain form field z. The raw JSON string is kept in base.
        Object content = client.post(API + "params", "flyContent=%7B%22x%22%3A%221%22%2C%22y%22%3A2%7D&z=3").get("obj");
        assertEquals("1", at(at(content, "params"), "x"));
        assertEquals(2, (int) at(at(content, "params"), "y"));
        assertEquals("3", at(at(content, "params"), "z"));
        assertEquals("{\"x\":\"1\",\"y\":2}", at(at(content, "base"), "flyContent"));

        // A JSON request body is read into params as well.
        Object json = client.call("POST", API + "params", "application/json", "{\"j\":\"v\",\"n\":5}").get("obj");
        assertEquals("v", at(at(json, "params"), "j"));
        assertEquals(5, (int) at(at(json, "params"), "n"));

        // bind fills an object's fields from the parameters and converts count to a number. From a
        // JSON body, a list field arrives as a list.
        Object bound = client.get(API + "bind?name=n1&count=7").get("obj");
        assertEquals("n1", at(bound, "name"));
        assertEquals(7, (int) at(bound, "count"));
        bound = client.call("POST", API + "bind", "application/json", "{\"name\":\"n2\",\"tags\":[\"p\",\"q\"]}").get("obj");
        assertEquals(Arrays.asList("p", "q"), at(bound, "tags"));

        // page and rows together produce pageInfo in the answer; page alone produces none.
        Map<String, Object> paged = client.post(API + "params", "page=3&rows=20");
        assertEquals(3, (int) at(paged.get("pageInfo"), "page"));
        assertEquals(20, (int) at(paged.get("pageInfo"), "rows"));
        assertNull(client.get(API + "params?page=3").get("pageInfo"));

        // The hidden call must answer 404.
        client.get(API + "hidden");
        assertEquals(404, client.status);
    }

    @Test
    public void everyResponseHasATraceIdAndOnlyNonApiRequestsAreTimedByTraceIdFilter() throws Exception {
        FlyTestSupport client = new FlyTestSupport();
        Object answer = client.get(API + "params").get("obj");
        // The header must carry a canonical UUID, checked by parsing it and printing it back, and
        // the same id must appear as traceId in the answer.
        String apiId = header(client, "X-nornerio-Request-Id");
        assertEquals(apiId, UUID.fromString(apiId).toString());
        assertEquals(apiId, at(answer, "traceId"));

        // The Druid page lies outside /api. The probe parameter carries the run tag into its log
        // line.
        client.get("/fly/druid/index.html?probe=" + run);
        String druidId = header(client, "X-nornerio-Request-Id");
        // The Druid request gets its own id, of the same UUID length.
        assertEquals(apiId.length(), druidId.length());
        assertFalse(apiId.equals(druidId));

        List<String> apiLines = new ArrayList<>();
        List<String> druidLines = new ArrayList<>();
        // Locked because the appender may still be adding events from request threads.
        synchronized (traceLog) {
            for (String[] line : traceLog) {
                if (apiId.equals(line[0])) {
                    apiLines.add(line[1]);
                } else if (druidId.equals(line[0])) {
                    druidLines.add(line[1]);
                }
            }
        }
        // TraceIdFilter logs nothing for the API request and two lines for the Druid request. The
        // first line shows the client ip, a bracketed number, the request line and the params. The
        // second shows the bracketed number, the path, status 302 from Druid's login redirect, and
        // the operate time.
        assertEquals(Collections.emptyList(), apiLines);
        assertEquals(2, druidLines.size());
        assertTrue(druidLines.get(0), druidLines.get(0).matches(
                "127\\.0\\.0\\.1 - \\[\\d+\\] \"GET /fly/druid/index\\.html HTTP/1\\.1\"  params:&probe=" + run));
        assertTrue(druidLines.get(1), druidLines.get(1).matches(
                " \\[\\d+\\] \"GET /fly/druid/index\\.html\" 302 operateTime:\\d+"));
    }

    @Test
    public void apiRequestsExceptGetTAreSavedAsWebLogs() throws Exception {
        FlyTestSupport client = new FlyTestSupport();
        // Six requests carry the run tag. The getT request must not be logged, which leaves five
        // rows in log-time order: lookup, login, lookup, fail and params.
        client.get("/fly/api/core/common!getT?mark=" + run + "t");
        client.get(API + "lookup?account=" + run + "a");
        // The login sets the session user, so the lookup after it is logged with that account.
        client.post(API + "login", "id=" + run + "&account=" + run + "b&password=secret-1");
        client.get(API + "lookup?account=" + run + "c");
        client.get(API + "fail?kind=other&mark=" + run + "d");
        // Builds a 700-character parameter value to check how stored params are cut.
        StringBuilder longValue = new StringBuilder();
        for (int i = 0; i < 70; i++) {
            longValue.append("0123456789");
        }
        new FlyTestSupport().get(API + "params?mark=" + run + "e&long=" + longValue);

        JdbcTemplate jdbc = new JdbcTemplate(FlyTestSupport.context.getBean(DruidDataSource.class));
        String query = "select * from sys_web_log where params like ? order by logTime";
        List<Map<String, Object>> rows = Collections.emptyList();
        // Rows may appear later than the responses, so the query is polled every half second for
        // up to 25 seconds until five rows are found.
        for (long end = System.currentTimeMillis() + 25000; rows.size() < 5 && System.currentTimeMillis() < end; ) {
            Thread.sleep(500);
            rows = jdbc.queryForList(query, "%" + run + "%");
        }
        assertEquals(5, rows.size());

        Map<String, Object> lookup = rows.get(0);
        // Before any login, the account column holds noLogin. Stored params start with '&'.
        assertEquals("noLogin", lookup.get("ACCOUNT"));
        assertEquals("/fly/api/webtest/webtest!lookup", lookup.get("URL"));
        assertEquals("webtest.webtest", lookup.get("CONTROLLER"));
        assertEquals("lookup", lookup.get("METHOD"));
        assertEquals("&account=" + run + "a", lookup.get("PARAMS"));
        assertEquals(200, lookup.get("STATUS"));
        assertEquals("GET", lookup.get("REQUESTMETHOD"));
        assertEquals("127.0.0.1", lookup.get("CLIENTIP"));
        assertEquals(SystemUtil.getLocalIP(), lookup.get("SERVERIP"));
        assertTrue(((Number) lookup.get("OPERATETIME")).longValue() >= 0);
        // One SQL statement and two service calls are counted. SERVICEDETAIL lists each call as
        // its index, service class and method, followed by two @-separated numbers.
        assertEquals(1, lookup.get("SQLCOUNT"));
        assertEquals(2, lookup.get("SERVICECOUNT"));
        String detail = (String) lookup.get("SERVICEDETAIL");
        assertTrue(detail, detail.matches("#0\\.BaseUserServiceImpl\\.findByAccount@1@\\d+#1\\.WebtestServiceImpl\\.lookup@1@\\d+"));

        Map<String, Object> login = rows.get(1);
        assertEquals(run + "b", login.get("ACCOUNT"));
        assertEquals(run, login.get("USERID"));
        assertEquals("POST", login.get("REQUESTMETHOD"));
        // The password value is masked as * in the stored params.
        assertEquals("&id=" + run + "&account=" + run + "b&password=*", login.get("PARAMS"));
        assertEquals(run + "b", rows.get(2).get("ACCOUNT"));

        Map<String, Object> failed = rows.get(3);
        assertEquals("fail", failed.get("METHOD"));
        assertEquals(500, failed.get("STATUS"));

        String params = (String) rows.get(4).get("PARAMS");
        // The stored params are 603 characters including the trailing "...", which leaves 600
        // characters of the original before the dots.
        assertEquals(603, params.length());
        assertTrue(params.endsWith("...") && params.startsWith("&mark=" + run + "e&long=0123"));
    }

    @Test
    public void exceptionsAnswerSuccessFalseWithTheirMessage() throws Exception {
        FlyTestSupport client = new FlyTestSupport();
        // A coded exception still answers HTTP 200 with success false, obj set to sys.error, the
        // code, the code's message text with its argument filled in, and no stack trace.
        Map<String, Object> code = client.get(API + "fail?kind=code");
        assertEquals(200, client.status);
        assertEquals(false, code.get("success"));
        assertEquals("sys.error", code.get("obj"));
        assertEquals("sys.db.update.change", code.get("code"));
        assertEquals("数据已被他人修改：webtest", code.get("msg"));
        assertNull(code.get("stackTrace"));

        Map<String, Object> unknown = client.get(API + "fail?kind=unknownCode");
        // A code without a message text falls back to the code followed by its arguments in
        // brackets.
        assertEquals("webtest.no.such.code", unknown.get("code"));
        assertEquals("webtest.no.such.code [a1]", unknown.get("msg"));

        // Bind failures and constraint failures both map to sys.validate.error with the validation
        // message.
        Map<String, Object> bind = client.get(API + "fail?kind=bind");
        assertEquals("sys.validate.error", bind.get("code"));
        assertEquals("名称不能为空", bind.get("msg"));
        Map<String, Object> constraint = client.get(API + "fail?kind=constraint");
        assertEquals("sys.validate.error", constraint.get("code"));
        assertEquals("用户名或密码不能为空", constraint.get("msg"));

        // SQL errors answer sys.db.sql.error, with a message that starts with fixed text followed
        // by the database's own error.
        Map<String, Object> sql = client.get(API + "fail?kind=sql");
        assertEquals("sys.db.sql.error", sql.get("code"));
        assertTrue((String) sql.get("msg"), ((String) sql.get("msg")).startsWith("数据库操作异常\r\n<br/>Table \"NO_SUCH_TABLE\" not found"));

        // A failed remote call names the unavailable service interface in its message.
        Map<String, Object> remote = client.get(API + "fail?kind=remote");
        assertEquals("sys.rpc.error", remote.get("code"));
        assertEquals("服务[cn.nornerio.webtest.service.WebtestRemote]不可用!", remote.get("msg"));

        // An exception without a code answers the generic message with no code. By default,
        // stackTrace holds only the exception's class and message.
        Map<String, Object> other = client.get(API + "fail?kind=other");
        assertEquals(200, client.status);
        assertNull(other.get("code"));
        assertEquals("系统错误，请联系管理员", other.get("msg"));
        assertEquals("java.lang.IllegalStateException: webtest failure", other.get("stackTrace"));

        // With sys.errorStackTrace.enable set, stackTrace holds the full trace, including the
        // controller frame. The property is cleared in finally so that later tests see the
        // default.
        System.setProperty("sys.errorStackTrace.enable", "true");
        try {
            String trace = (String) client.get(API + "fail?kind=code").get("stackTrace");
            assertTrue(trace, trace.contains("at cn.nornerio.webtest.controller.WebtestController.fail("));
        } finally {
            System.clearProperty("sys.errorStackTrace.enable");
        }

        // WebLogFilter renders what is thrown inside it: a session user without a company
        client.get(API + "loginWithoutCorp?account=" + run);
        // After that login, the next call on the same session answers with the corp error's code
        // and message and obj set to sys.error.
        Map<String, Object> below = client.get(API + "params");
        assertEquals(false, below.get("success"));
        assertEquals("sys.sessionUser.corpid.null", below.get("code"));
        assertEquals("登录用户未设置公司", below.get("msg"));
        assertEquals("sys.error", below.get("obj"));
    }

    @Test
    public void wildcardCrossDomainAllowsAnyOriginWithoutCredentials() throws Exception {
        FlyTestSupport client = new FlyTestSupport();
        // With server.crossdomain=*, any origin gets '*' along with fixed methods, headers and max
        // age. No credentials header is sent, since CORS does not allow credentials with a
        // wildcard origin.
        client.get("/fly/api/core/common!getT", "Origin", "http://any.example:3000");
        assertEquals("*", header(client, "Access-Control-Allow-Origin"));
        assertEquals("POST, GET, OPTIONS, DELETE", header(client, "Access-Control-Allow-Methods"));
        assertEquals("x-requested-with", header(client, "Access-Control-Allow-Headers"));
        assertNull(header(client, "Access-Control-Allow-Credentials"));
        assertEquals("3600", header(client, "Access-Control-Max-Age"));

        // Non-API paths such as the Druid page get the header too, while a request without an
        // Origin header gets none.
        client.get("/fly/druid/index.html", "Origin", "http://other.example");
        assertEquals("*", header(client, "Access-Control-Allow-Origin"));
        client.get("/fly/api/core/common!getT");
        assertNull(header(client, "Access-Control-Allow-Origin"));
    }

    @Test
    public void druidMonitorAsksForLoginAndShowsTheServicePool() throws Exception {
        FlyTestSupport client = new FlyTestSupport();
        // Without a monitor login, Druid redirects to its login page.
        client.get("/fly/druid/index.html");
        assertEquals(302, client.status);
        assertTrue(header(client, "Location").endsWith("/fly/druid/login.html"));

        // Only the credentials passed as start arguments are accepted.
        client.post("/fly/druid/submitLogin", "loginUsername=webdruid&loginPassword=wrong");
        assertEquals("error", client.text);
        client.post("/fly/druid/submitLogin", "loginUsername=webdruid&loginPassword=web-secret");
        assertEquals("success", client.text);

        DruidDataSource pool = FlyTestSupport.context.getBean(DruidDataSource.class);
        // The monitor must list exactly the application's pool, matched by identity hash code and
        // URL, and that pool must already have run statements.
        List<Object> sources = at(client.get("/fly/druid/datasource.json"), "Content");
        assertEquals(1, sources.size());
        assertEquals(System.identityHashCode(pool), (int) at(sources.get(0), "Identity"));
        assertEquals(pool.getUrl(), at(sources.get(0), "URL"));
        assertTrue((int) at(sources.get(0), "ExecuteCount") > 0);
    }
}
