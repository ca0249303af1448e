/*
 * Integration tests that start the full service once per class through FlyTestSupport. They
 * exercise the console log pattern, a WebSocket endpoint using ChatMessageCodec, a Shiro chain
 * built in the test, message bundles, password digests, boot admin settings, local-IP choice and
 * validation of login arguments. start sets system properties and works out a gateway setting
 * before the context starts, because later tests read back values derived from them. All tests
 * share the one context; the Shiro test wraps it in its own MockMvc, and the chat test adds its
 * endpoint to the running server container.
 */
package cn.nornerio.libtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import cn.nornerio.FlyTestSupport;
import cn.nornerio.base.config.filter.TraceIdFilter;
import cn.nornerio.base.config.security.cache.LoginCache;
import cn.nornerio.base.config.security.shiro.filter.LoginAuthorizationFilter;
import cn.nornerio.base.config.security.shiro.filter.LogoutReasonFilter;
import cn.nornerio.base.config.security.shiro.filter.UrlWhitelistFilter;
import cn.nornerio.base.util.SystemUtil;
import cn.nornerio.chat.ChatMessageCodec;
import cn.nornerio.chat.dto.ChatMessage;
import cn.nornerio.common.exception.BaseRunTimeException;
import cn.nornerio.common.util.encrypt.DigestUtil;
import cn.nornerio.core.common.EnvironmentHolder;
import cn.nornerio.core.listener.WebConfig;
import cn.nornerio.core.service.BaseUserService;
import cn.nornerio.core.web.WebUtils;
import cn.nornerio.libtest.chat.LibtestChatEndpoint;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.StringWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.servlet.Filter;
import javax.validation.ConstraintViolationException;
import javax.websocket.ClientEndpoint;
import javax.websocket.ContainerProvider;
import javax.websocket.OnMessage;
import javax.websocket.Session;
import javax.websocket.server.ServerContainer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.shiro.realm.SimpleAccountRealm;
import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.apache.shiro.web.servlet.AbstractShiroFilter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * Library pieces that need the started service: the shipped log4j2 pattern, the chat codec on a
 * WebSocket endpoint, the Shiro chain filters, WebConfig.getMessage and SystemUtil's settings.
 */
public class LibraryServiceTest {

    /**
     * server.gateway: the subnet of the last IPv4 address of this host, and the first address of
     * the host in that subnet, which SystemUtil should choose.
     */
    private static String gateway;
    /**
     * Stays null, like gateway, when the host has no usable IPv4 address.
     * localIpFollowsTheGatewaySetting then expects 127.0.0.1.
     */
    private static String gatewayAddress;

    @BeforeClass
    public static void start() throws Exception {
        // Set before start, because bootAdminSettingsBecomeTheAdminClientProperties checks the
        // properties that startup derives from these.
        System.setProperty("nornerio.spring.boot.admin.enable", "true");
        System.setProperty("nornerio.spring.boot.admin.url", "http://127.0.0.1:8769");
        System.setProperty("nornerio.spring.boot.admin.client.url", "http://127.0.0.1:8080");
        List<String> ips = new ArrayList<>();
        // Collects every IPv4 address of every interface that is neither loopback nor link-local,
        // in enumeration order.
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                if (address instanceof Inet4Address && !address.isLoopbackAddress() && !address.isLinkLocalAddress()) {
                    ips.add(address.getHostAddress());
                }
            }
        }
        // Without such an address the service starts with no gateway setting, and gateway stays
        // null.
        if (ips.isEmpty()) {
            FlyTestSupport.start();
            return;
        }
        String subnet = ips.get(ips.size() - 1).substring(0, ips.get(ips.size() - 1).lastIndexOf('.') + 1);
        gateway = subnet + "*";
        // get cannot fail here, because the last address itself starts with the subnet.
        gatewayAddress = ips.stream().filter(ip -> ip.startsWith(subnet)).findFirst().get();
        // The setting is a semicolon-separated list, and the 203.0.113.* pattern comes first. The
        // expected choice checks that the host's own subnet is still found after that earlier
        // pattern.
        FlyTestSupport.start("--server.gateway=203.0.113.*;" + gateway);
    }

    @AfterClass
    public static void stop() {
        FlyTestSupport.context.close();
    }

    @Test
    public void shippedLogPatternPrintsTraceIdAndSessionAccount() throws Exception {
        LoggerContext logContext = (LoggerContext) LogManager.getContext(false);
        Configuration config = logContext.getConfiguration();
        PatternLayout layout = (PatternLayout) config.getAppender("Console").getLayout();
        // The shipped Console layout must print the trace id and then the session account.
        assertTrue(layout.getConversionPattern(), layout.getConversionPattern().contains("[%X{id}] [%account]"));
        StringWriter out = new StringWriter();
        // A writer appender with the same layout captures formatted lines in memory. Its name,
        // libtest, is what finally uses to remove it.
        WriterAppender appender = WriterAppender.createAppender(layout, null, out, "libtest", false, true);
        appender.start();
        config.getRootLogger().addAppender(appender, null, null);
        try {
            // The nanoTime suffix makes the account unique, so the matched log line cannot come
            // from an earlier run.
            String account = "libtest_" + System.nanoTime();
            FlyTestSupport client = new FlyTestSupport();
            client.post("/api/libtest/libtest!login", "account=" + account);
            // Each response carries its request id in X-nornerio-Request-Id, and that same id must
            // appear in brackets on the log line for the request.
            String loginId = client.headers.get("X-nornerio-Request-Id").get(0);
            Map<String, Object> echo = client.post("/api/libtest/libtest!echo", "marker=m1");
            assertEquals("m1", echo.get("obj"));
            String echoId = client.headers.get("X-nornerio-Request-Id").get(0);

            String log = out.toString();
            // During login no account is in the session yet, so the account slot prints a blank.
            // The echo after login prints the account.
            assertTrue(log, log.contains("[" + loginId + "] [ ] cn.nornerio.libtest.controller.LibtestController - libtest login " + account));
            assertTrue(log, log.contains("[" + echoId + "] [" + account + "] cn.nornerio.libtest.controller.LibtestController - libtest echo m1"));
        } finally {
            // Removing and stopping the appender keeps later tests from writing into this writer.
            config.getRootLogger().removeAppender("libtest");
            appender.stop();
        }
    }

    /**
     * The client uses ChatMessageCodec both ways, so sendObject encodes and each incoming frame
     * decodes into a ChatMessage.
     */
    @ClientEndpoint(encoders = ChatMessageCodec.class, decoders = ChatMessageCodec.class)
    public static class ChatClient {
        /**
         * Filled on the container's thread; the test thread polls it with a timeout.
         */
        final BlockingQueue<ChatMessage> received = new LinkedBlockingQueue<>();

        @OnMessage
        public void onMessage(ChatMessage message) {
            received.add(message);
        }
    }

    @Test
    public void chatEndpointSendsAndReceivesChatMessagesThroughTheCodec() throws Exception {
        // The running server's WebSocket container is read from its servlet context attribute, and
        // the endpoint is added at test time.
        ServerContainer server = (ServerContainer) ((WebApplicationContext) FlyTestSupport.context).getServletContext()
                .getAttribute(ServerContainer.class.getName());
        server.addEndpoint(LibtestChatEndpoint.class);

        ChatClient client = new ChatClient();
        // try-with-resources closes the client session when the test ends, whether it passes or
        // fails.
        try (Session session = ContainerProvider.getWebSocketContainer()
                .connectToServer(client, URI.create("ws://127.0.0.1:" + FlyTestSupport.port + "/libtest/chat"))) {
            ChatMessage message = new ChatMessage();
            message.setType(ChatMessage.Type.TEXT);
            message.setUserId("u1");
            message.setContent("你好");
            // A fixed timestamp lets the echoed value be compared exactly after the codec round
            // trip.
            message.setTimestamp(new Date(1500000000000L));
            session.getBasicRemote().sendObject(message);
            // poll returns null after 10 seconds, so a missing echo fails at getType instead of
            // hanging.
            ChatMessage echo = client.received.poll(10, TimeUnit.SECONDS);
            assertEquals(ChatMessage.Type.TEXT, echo.getType());
            assertEquals("u1", echo.getUserId());
            assertEquals("echo:你好", echo.getContent());
            assertEquals(new Date(1500000000000L), echo.getTimestamp());

            // Sent as raw binary, past the client encoder. The server-side decode fails and the
            // reply is an ERROR message.
            session.getBasicRemote().sendBinary(ByteBuffer.wrap("{\"text\":\"no chat message\"}".getBytes(StandardCharsets.UTF_8)));
            ChatMessage error = client.received.poll(10, TimeUnit.SECONDS);
            assertEquals(ChatMessage.Type.ERROR, error.getType());
            assertEquals("DecodeException", error.getContent());
        }
    }

    /**
     * The host: a Shiro filter chain as WebConfig.configureShiroFilterChain names it, behind the
     * service's TraceIdFilter, in front of the service's DispatcherServlet.
     */
    private static MockMvc shiroChain() throws Exception {
        // The only account, used by login().
        SimpleAccountRealm realm = new SimpleAccountRealm();
        realm.addAccount("libtest_shiro", "secret");
        ShiroFilterFactoryBean factory = new ShiroFilterFactoryBean();
        factory.setSecurityManager(new DefaultWebSecurityManager(realm));
        // The filter names are the ones the chain below refers to, each bound to its library
        // filter class.
        Map<String, Filter> filters = new LinkedHashMap<>();
        filters.put("LoginFilter", new LoginAuthorizationFilter());
        filters.put("ForceLogoutFilter", new LogoutReasonFilter());
        filters.put("ParamsCheckFilter", new UrlWhitelistFilter());
        factory.setFilters(filters);
        Map<String, String> chain = new LinkedHashMap<>();
        chain.put("/api/libtest/libtest!login", "anon");
        chain.put("/api/**", "LoginFilter,ForceLogoutFilter,ParamsCheckFilter");
        factory.setFilterChainDefinitionMap(chain);
        // MockMvc runs filters in the order added, so TraceIdFilter runs before the Shiro filter.
        return MockMvcBuilders.webAppContextSetup((WebApplicationContext) FlyTestSupport.context)
                .addFilters(new TraceIdFilter(), (AbstractShiroFilter) factory.getObject()).build();
    }

    private static Map<String, Object> call(MockMvc mvc, MockHttpSession session, String path, String... params) throws Exception {
        // The servlet path /api makes the rest of the URL the path within the servlet. The same
        // session object carries state across calls.
        MockHttpServletRequestBuilder request = get(path).servletPath("/api").session(session);
        // params must come as name-value pairs.
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        String body = mvc.perform(request).andReturn().getResponse().getContentAsString();
        // Every response body is parsed as a JSON object.
        return new ObjectMapper().readValue(body, Map.class);
    }

    /**
     * Logs a fresh session in with the realm's account, sending the password as the shiro
     * parameter.
     */
    private static MockHttpSession login(MockMvc mvc) throws Exception {
        MockHttpSession session = new MockHttpSession();
        assertEquals(true, call(mvc, session, "/api/libtest/libtest!login", "account", "libtest_shiro", "shiro", "secret").get("success"));
        return session;
    }

    /**
     * The answer map doubles as the assertion message, so a failure shows the whole response.
     */
    private static void assertCode(String code, Map<String, Object> answer) {
        assertEquals(answer.toString(), false, answer.get("success"));
        assertEquals(answer.toString(), code, answer.get("code"));
    }

    @Test
    public void shiroChainFiltersLoginWhitelistSignatureAndLogoutReason() throws Exception {
        MockMvc mvc = shiroChain();
        String guarded = "/api/libtest/libtest!authenticated";
        MockHttpSession session = new MockHttpSession();
        // Without login, the guarded action is refused as sys.NotLogin.
        assertCode("sys.NotLogin", call(mvc, session, guarded));

        session = login(mvc);
        // The value r from common!getT is used as the _r parameter of the signed calls below.
        String r = (String) call(mvc, session, "/api/core/common!getT").get("obj");
        // Logged in but unsigned, the call is refused as sys.NotAllow.
        assertCode("sys.NotAllow", call(mvc, session, guarded));
        String content = "{\"k\":\"v\"}";
        // The signature _m is the MD5 digest of the content followed by r. With it, the guarded
        // action answers true.
        String m = DigestUtil.md5().digest(content + r);
        Map<String, Object> signed = call(mvc, session, guarded, "flyContent", content, "_r", r, "_m", m);
        assertEquals(signed.toString(), "true", signed.get("obj"));
        // One trailing space in the content breaks the match with the digest.
        assertCode("sys.NotAllow", call(mvc, session, guarded, "flyContent", content + " ", "_r", r, "_m", m));
        // This session attribute is keyed by the token prefix plus r and holds a time 120 seconds
        // in the past. With it set, the same valid signature is refused.
        session.setAttribute(WebUtils.ReservedParams.TOKEN_PARAM_PREFIX + r, System.currentTimeMillis() - 120_000);
        assertCode("sys.NotAllow", call(mvc, session, guarded, "flyContent", content, "_r", r, "_m", m));

        // Each logout type recorded in LoginCache for the session maps to an answer code; LOGOUT
        // maps to sys.NotLogin.
        String[][] reasons = {{"OTHER_LOGIN", "sys.OtherLogin"}, {"ADMIN_KICKOUT", "sys.AdminKickout"}, {"LOGOUT", "sys.NotLogin"}};
        for (String[] reason : reasons) {
            session = login(mvc);
            LoginCache.setLogoutType(session.getId(), reason[0]);
            assertCode(reason[1], call(mvc, session, "/api/core/common!getT"));
            // Besides answering with the code, the chain invalidates the session.
            assertTrue("the subject logged out", session.isInvalid());
            // Cleared after each check so no logout type stays behind in LoginCache.
            LoginCache.removeLogoutType(session.getId());
        }

        session = login(mvc);
        // A logged-in session without its user info is refused as not logged in, and the session
        // is invalidated.
        session.removeAttribute(WebUtils.SESSION_USERINFO);
        assertCode("sys.NotLogin", call(mvc, session, "/api/core/common!getT"));
        assertTrue("the subject logged out", session.isInvalid());
    }

    @Test
    public void messagesOfAnyBundleAndPasswordDigest() {
        // Messages are found across bundles: a libtest key filled with one argument, and a core
        // sys key. An unknown key gives null, not an exception.
        assertEquals("你好，fly", WebConfig.getMessage("libtest.greeting", new Object[]{"fly"}));
        assertEquals("非法请求", WebConfig.getMessage("sys.NotAllow", null));
        assertNull(WebConfig.getMessage("libtest.missing", null));

        // The digest is 64 lowercase hex characters and repeats for the same input, so the output
        // is fully determined by the password.
        String digest = SystemUtil.encryptPassword("secret1");
        assertTrue(digest, digest.matches("[0-9a-f]{64}"));
        assertEquals(digest, SystemUtil.encryptPassword("secret1"));
        try {
            // Five characters is below the minimum. The thrown code and args resolve through
            // getMessage to the short-password text.
            SystemUtil.encryptPassword("12345");
            fail("short password");
        } catch (BaseRunTimeException e) {
            assertEquals("密码长度不能少于6位", WebConfig.getMessage(e.getCode(), e.getArgs()));
        }
    }

    @Test
    public void bootAdminSettingsBecomeTheAdminClientProperties() {
        // The admin url from start gains /admin, and the client url is copied to service-url.
        assertTrue(EnvironmentHolder.isBootAdminEnabled());
        assertEquals("http://127.0.0.1:8769/admin", System.getProperty("spring.boot.admin.url"));
        assertEquals("http://127.0.0.1:8080", System.getProperty("spring.boot.admin.client.service-url"));
    }

    @Test
    public void localIpFollowsTheGatewaySetting() {
        // gateway is set only when start found a usable IPv4 address.
        if (gateway != null) {
            assertEquals(gatewayAddress, SystemUtil.getLocalIP());
        } else {
            assertEquals("127.0.0.1", SystemUtil.getLocalIP());
        }
    }

    @Test
    public void notBlankRefusesBlankAndMissingLoginArguments() {
        // Taken from the context, where authenticate's arguments are validated. A blank or null
        // account fails with exactly one violation.
        BaseUserService users = FlyTestSupport.context.getBean(BaseUserService.class);
        for (String account : new String[]{" ", null}) {
            try {
                users.authenticate(account, "secret1");
                fail("blank account");
            } catch (ConstraintViolationException e) {
                assertEquals(1, e.getConstraintViolations().size());
                assertEquals("用户名或密码不能为空", e.getConstraintViolations().iterator().next().getMessage());
            }
        }
    }
}
