/*
 * Static helpers for a servlet web layer that read request data, keep the logged-in user and
 * tenant in the session of the current RequestContext, and write responses. getParamMapByRequest
 * turns a form or JSON request into one parameter map. The session helpers read and write
 * attributes under the key constants declared here. Every text renderer funnels through
 * renderString, which sets cache, CORS and charset headers before writing. renderResponseData
 * fills in a message and page info, then renders JSON. The only mutable shared state is the CORS
 * origin pattern and its derived segment, cached in static fields on the first CORS call.
 */
package cn.nornerio.core.web;

import cn.nornerio.base.context.RequestContext;
import cn.nornerio.common.annotation.KeepPublic;
import cn.nornerio.common.exception.BaseRunTimeException;
import cn.nornerio.common.util.ExceptionUtil;
import cn.nornerio.common.util.JsonUtil;
import cn.nornerio.common.util.StringUtil;
import cn.nornerio.common.util.UserAgentResult;
import cn.nornerio.core.common.ExternalTenantHelper;
import cn.nornerio.core.common.ResourceUtils;
import cn.nornerio.core.entity.CommonEntity;
import cn.nornerio.core.entity.User;
import cn.nornerio.core.listener.WebConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Web工具类
 *
 */
@KeepPublic
public class WebUtils {

    /**
     * LogManager.getLogger() with no argument names the logger after the calling class, WebUtils.
     */
    private static final Logger log = LogManager.getLogger();

    /**
     * 登录类型名字
     */
    public static final String SESSION_LOGIN_TYPE = "sys_loginType";

    /**
     * 保存当前登录用户信息的Session键值.
     */
    public static final String SESSION_USERINFO = "sys_userinfo";

    /**
     * 保存当前登录用户角色的Session键值.
     */
    public static final String SESSION_USERROLE = "sys_userrole";

    /**
     * saas相关
     */
    private static final String CURR_USER_TENANT_ID_KEY = "curr_user_tenantId";
    public static final String SESSION_USERINFO_TENANTID = "sys_user_tenantId";
    private static final String SESSION_USER_ORGID = "sys_user_orgId";
    private static final String SESSION_USER_CORPID = "sys_user_corpId";
    private static final String SESSION_USER_JOBSID = "sys_user_jobsId";

    /**
     * Appended to a session key to form the key that holds that value's version, for example
     * "curr_user_tenantId_ver".
     */
    private static String VERSION_SUFFIX = "_ver";

    private static final String SESSION_LOGIN_USER_AGENT_INFO = "LoginUserAgentInfo";

    /**
     * getParamMapByRequest sends _m and _r only into the flyBase sub-map, never into the main
     * parameter map.
     */
    public static class ReservedParams {
        // 预留参数：_r
        public static String RESERVED_PARAM_R = "_r";

        // 预留参数：_m
        public static String RESERVED_PARAM_M = "_m";

        // 预留参数：前缀：t_
        public static String TOKEN_PARAM_PREFIX = "t_";
    }

    /**
     * The only header names renderString accepts, compared case-insensitively; any other name
     * makes it throw.
     */
    private static final String ENCODING_HEADER_PARAM = "encoding"; // 字符集
    private static final String NO_CACHE_PARAM = "no-cache";// 不缓存
    private static final String CONTENT_TYPE_HEADER = "content-type"; // 内容类型
    private static final String CHARSET_UTF8 = "UTF-8";// UTF-8
    private static final boolean DEFAULT_NO_CACHE = true;// 是否设置不需要缓存

    private static final String CONTENT_TYPE_TEXT = "text/plain";// 输出类型：文本
    /**
     * Also used as a prefix when getParamMapByRequest checks the request content type, so
     * "application/json;charset=utf-8" matches too.
     */
    private static final String CONTENT_TYPE_JSON = "application/json";// 输出类型：JSON
    private static final String CONTENT_TYPE_XML = "text/xml";// 输出类型：XML
    private static final String CONTENT_TYPE_HTML = "text/html"; // 输出类型：HTML
    private static final String CONTENT_TYPE_JAVASCRIPT = "text/javascript";// 输出类型：JavaScript

    // 允许访问的跨域域名
    private static String allowOrigin;

    public static void setNoCacheHeaders(HttpServletResponse response) {
        response.setHeader("Expires", "Thu, 1 Jan 1970 12:00:00 GMT");
        response.setHeader("Cache-Control", "max-age=0, must-revalidate, no-cache");
        response.setHeader("Pragma", "no-cache");
    }

    /**
     * Null means it has not been derived yet; empty means the configured pattern had no colon. It
     * is computed once, from the first wildcard pattern seen.
     */
    private static String allowOriginPort = null;

    /**
     * 设置跨域允许的请求源
     *
     * @param response
     */
    public static void setAllowCrossDomain(HttpServletResponse response) {

        // The configured origin is read only once and cached in a static field, so later changes
        // to the configuration are not seen. An empty setting is stored as the sentinel "no",
        // which turns CORS off.
        if (StringUtil.isEmpty(allowOrigin)) {
            String crossDomain = ResourceUtils.getCrossDomain();
            if (StringUtil.isEmpty(crossDomain)) {
                allowOrigin = "no";
            } else {
                allowOrigin = crossDomain;
            }
        }

        if (!allowOrigin.equals("no")) {
            // 允许全部跨域请求
            if (allowOrigin.equals("*")) {
                // With "*" configured, any request that carries an Origin header gets the wildcard
                // response. Requests without that header, such as same-origin ones, get no CORS
                // headers.
                String origin = RequestContext.getCurrent().getRequest().getHeader("Origin");

                if (StringUtil.isEmpty(origin))
                    return;

                setCorsHeaders(response, "*");

            } else {

                String origin = RequestContext.getCurrent().getRequest().getHeader("Origin");

                if (StringUtil.isEmpty(origin))
                    return;

                // 只允许指定网址跨域请求
                if (allowOrigin.equals(origin)) {
                    // An exact match echoes the caller's origin, which lets setCorsHeaders also
                    // allow credentials.
                    setCorsHeaders(response, origin);
                } else {

                    if (allowOrigin.endsWith("*")) {
                        if (allowOriginPort == null) {
                            allowOriginPort = "";

                            String[] split = allowOrigin.split(":");
                            if (split.length >= 2) {
                                allowOriginPort = split[1];
                            }
                        }

                        String[] split = origin.split(":");
                        // An origin with no colon splits into one element, so it never matches and
                        // no header is set.
                        if (split.length >= 2) {
                            if (allowOriginPort.equals(split[1])) {
                                setCorsHeaders(response, origin);
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Fixes the allowed methods to POST, GET, OPTIONS and DELETE. Browsers may cache the preflight
     * for 3600 seconds, one hour. Only x-requested-with is allowed as a custom request header.
     */
    private static void setCorsHeaders(HttpServletResponse response, String origin) {
        response.setHeader("Access-Control-Allow-Origin", origin);
        response.setHeader("Access-Control-Allow-Methods", "POST, GET, OPTIONS, DELETE");
        response.setHeader("Access-Control-Max-Age", "3600");
        response.setHeader("Access-Control-Allow-Headers", "x-requested-with");
        // A wildcard origin is allowed without credentials.
        if (!"*".equals(origin)) {
            response.setHeader("Access-Control-Allow-Credentials", "true");
        }
    }

    /**
     * 此方法会把域base部分的内容参数记录到参数Map的flybase部分.
     *
     * @param request
     * @return
     */
    public static Map<String, Object> getParamMapByRequest(HttpServletRequest request) {
        // The result always contains the flyBase key, even when it stays empty, as it does for
        // JSON requests.
        Map<String, Object> paramMap = new HashMap<>();
        Map<String, String> flyBase = new HashMap<>();
        paramMap.put(paramMap_key_token_flyBase, flyBase);
        // A missing Content-Type header counts as not JSON and falls through to form-parameter
        // handling.
        boolean isJson = Optional.ofNullable(request.getHeader(CONTENT_TYPE_HEADER))
                .map(s -> s.trim().toLowerCase())
                .map(s -> s.startsWith(CONTENT_TYPE_JSON))
                .orElse(false);

        if (isJson) {
            try {
                ServletInputStream in = request.getInputStream();
                // Body lines are appended without separators, so line breaks inside JSON string
                // values are lost before parsing.
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
                String line;
                StringBuffer buffer = new StringBuffer();
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                String post = buffer.toString().trim();
                // The body's top-level keys are merged last, so a body key named flyBase replaces
                // the sub-map put first.
                paramMap.putAll(JsonUtil.getMapByJson(post));

            } catch (Exception ex) {
                // Any read or parse failure is handed to ExceptionUtil.rethrow rather than being
                // swallowed.
                ExceptionUtil.rethrow(ex);
            }
        } else {
            Enumeration<String> paramNames = request.getParameterNames();
            while (paramNames.hasMoreElements()) {

                String parameter = paramNames.nextElement();
                String[] values = request.getParameterValues(parameter);
                // The first value of flyContent is parsed as a JSON object and merged into the
                // map, and the raw text is also kept in flyBase. If a plain parameter has the same
                // name as a JSON key, whichever comes later in enumeration order wins.
                if (paramMap_key_flyContent.equals(parameter)) { // 内容复杂处理

                    String flyContent = values[0];
                    paramMap.putAll(JsonUtil.getMapByJson(flyContent));
                    flyBase.put(parameter, flyContent);

                } else if (ReservedParams.RESERVED_PARAM_M.equals(parameter)
                        || ReservedParams.RESERVED_PARAM_R.equals(parameter)) { // 预留参数

                    // Only the first value of a reserved parameter is kept.
                    flyBase.put(parameter, values[0]);

                } else { // 内容简单处理
                    // Multi-valued parameters are collapsed into one string by StringUtil.join, so
                    // callers never see arrays.
                    paramMap.put(parameter, StringUtil.join(values));
                }
            }
        }

        return paramMap;
    }

    /**
     * 得到当前请求Session中存放的属性对象.
     *
     * @param name
     * @param clazz
     * @return
     */
    @SuppressWarnings("unchecked")
    public static <T> T getSessionAttribute(String name, Class<T> clazz) {

        try {
            // The cast is unchecked and clazz only fixes T, so a stored value of another type
            // shows up as a ClassCastException at the caller's assignment. A missing context,
            // missing session or missing attribute all yield null.
            return (T) Optional.ofNullable(RequestContext.getCurrent())
                    .map(RequestContext::getSession)
                    .map(s -> s.getAttribute(name))
                    .orElse(null);
        } catch (Exception ex) {
            // 取不到时返回null
        }

        return null;
    }

    /**
     * 将属性对象设置到当前请求Session中.
     *
     * @param key
     * @param value
     */
    public static void setSessionAttribute(String key, Object value) {
        // Does nothing when there is no current context or session, so writes outside a request
        // are silently dropped.
        Optional.ofNullable(RequestContext.getCurrent())
                .map(RequestContext::getSession)
                .ifPresent(s -> s.setAttribute(key, value));
    }

    /**
     * 是否已经登录
     *
     * @return
     */
    public static Boolean isLogin() {
        // Counts as logged in only when a user object is stored under SESSION_USERINFO.
        try {
            User user = getSessionAttribute(SESSION_USERINFO, User.class);

            return user != null;
        } catch (Exception ex) {
        }

        return false;
    }

    private static User createMockUser() {
        User user = new User();
        user.setAccount("zhaoliu");
        user.setId("213");
        user.setCorpId("100");
        user.setOrgId("111");
        user.setRealName("赵六");

        return user;
    }

    /**
     * 得到当前登录的用户对象.
     *
     * @return
     */
    public static User getLoginUser() {

        // This object comes straight from the session, so the tenant fields set below are written
        // onto the stored user on every call.
        User user = getSessionAttribute(SESSION_USERINFO, User.class);
        if (user != null) {
            if (StringUtil.isEmpty(user.getCorpId())) {
                // A session user without a company id is rejected with a runtime exception. All
                // the getLoginUser-based id getters below therefore throw in that case too.
                ExceptionUtil.throwBaseRunTimeException("sys.sessionUser.corpid.null");
            }

            // 从Session取当前租户ID，如果取不到，默认从1001开始
            String tenantId = getLoginUserTenantId();
            user.setTenantId(tenantId);

            user.setTenantIdVer(1);
        }

        return user;
    }

    /**
     * 返回当前登录用户的唯一账号
     *
     * @return
     */
    public static String getLoginUserAccount() {
        // Reads the session directly, skipping getLoginUser, so there is no corpId check and no
        // tenant stamping.
        User user = getSessionAttribute(SESSION_USERINFO, User.class);
        String account = null;
        if (user != null)
            account = user.getAccount();
        return account;
    }

    /**
     * 设置当前登录用户对象.
     *
     * @param loginUser
     */
    public static void setLoginUser(User loginUser) {
        setSessionAttribute(SESSION_USERINFO, loginUser);
    }

    /**
     * 设置当前登录用户的角色id
     *
     * @param role
     */
    public static void setLoginUserRole(String role) {
        setSessionAttribute(SESSION_USERROLE, role);
    }

    /**
     * 获取当前登录用户的角色ID
     *
     * @return
     */
    public static String getLoginUserRole() {
        return getSessionAttribute(SESSION_USERROLE, String.class);
    }

    /**
     * 设置登录方式
     *
     * @param loginType
     */
    public static void setLoginType(String loginType) {
        setSessionAttribute(SESSION_LOGIN_TYPE, loginType);
    }

    public static String getLoginType() {
        return getSessionAttribute(SESSION_LOGIN_TYPE, String.class);
    }

    /**
     * 得到当前用户登录的部门id
     *
     * @return
     */
    public static String getLoginUserOrgId() {
        // Returns null when nobody is logged in, but still throws if the session user lacks a
        // company id.
        return Optional.ofNullable(getLoginUser()).map(User::getOrgId).orElse(null);

    }


    /**
     * 得到当前用户登录的公司id
     *
     * @return
     */
    public static String getLoginUserCorpId() {
       return Optional.ofNullable(getLoginUser()).map(CommonEntity::getCorpId).orElse(null);

    }

    /**
     * 得到当前用户登录的岗位id
     *
     * @return
     */
    public static String getLoginUserJobsId() {
        return Optional.ofNullable(getLoginUser()).map(User::getJobsId).orElse(null);
    }

    /**
     * 更换当前用户组织部门
     *
     * @param orgId
     */
    public static void updateLoginUserOrgId(String orgId, Integer version) {
        // Changes the session user and stores it again under the same key so the session sees the
        // update. Nothing happens when no user is logged in.
        User loginUser = getLoginUser();
        if (loginUser != null) {
            loginUser.setOrgId(orgId);
            loginUser.setOrgIdVer(version);
            setLoginUser(loginUser);
        }

    }

    /**
     * 修改当前登录用户信息中的公司id
     *
     * @param corpId
     */
    public static void updateLoginUserCorpId(String corpId, Integer version) {
        User loginUser = getLoginUser();
        if (loginUser != null) {
            loginUser.setCorpId(corpId);
            loginUser.setCorpIdVer(version);
            setLoginUser(loginUser);
        }
    }

    /**
     * 修改当前登录用户信息中的主岗id
     *
     * @param jobsId
     */
    public static void updateLoginUserJobsId(String jobsId, Integer version) {
        User loginUser = getLoginUser();
        if (loginUser != null) {
            loginUser.setJobsId(jobsId);
            loginUser.setJobsIdVer(version);
            setLoginUser(loginUser);
        }
    }

    /**
     * 更换当前用户的租户信息
     *
     * @param tenantId
     * @param version
     */
    public static void updateLoginUserTenantId(String tenantId, Integer version) {
        // Tenant data lives in separate session attributes, not on the user object. The version
        // goes under "curr_user_tenantId_ver".
        setSessionAttribute(CURR_USER_TENANT_ID_KEY, tenantId);
        setSessionAttribute(CURR_USER_TENANT_ID_KEY + VERSION_SUFFIX, version);
    }

    /**
     * 返回当前登录用户的租户ID
     */
    public static String getLoginUserTenantId() {
        // 要先判断外部租户模式
        if (ExternalTenantHelper.isEnabled()) {
            // External tenant mode takes precedence, and the session is neither read nor written
            // in that case.
            return ExternalTenantHelper.getTenantInfo();
        }

        String tenantId = getSessionAttribute(CURR_USER_TENANT_ID_KEY, String.class);
        if (StringUtil.isEmpty(tenantId)) {
            // The default is stored so later calls find it without falling back again.
            updateLoginUserTenantId("1001", 1);
            tenantId = "1001";
        }

        return tenantId;
    }

    /**
     * 获取公司id和当前用户的租户id
     *
     * @return
     */
    public static String getLoginUserCorpIdAndTenantId() {
        String tenantId = getLoginUserTenantId();
        // Requires a logged-in user, because getLoginUser returns null otherwise.
        String corpId = getLoginUser().getCorpId();

        // The parts are joined with no separator: company "100" and tenant "1001" give "1001001".
        return corpId + tenantId;
    }

    /**
     * 设置当前登录用户的UserAgent代理信息
     *
     * @param agentInfo
     */
    public static void setLoginUserAgentInfo(UserAgentResult agentInfo) {
        setSessionAttribute(SESSION_LOGIN_USER_AGENT_INFO, agentInfo);
    }

    /**
     * 获取当前登录用户的UserAgent代理信息
     *
     * @return
     */
    public static UserAgentResult getLoginUserAgentInfo() {
        return getSessionAttribute(SESSION_LOGIN_USER_AGENT_INFO, UserAgentResult.class);
    }

    public static String getIpFromRequest(HttpServletRequest request) {
        // Checks each proxy header in turn and takes the first one that is neither empty nor
        // "unknown", falling back to the socket's remote address. The x-forwarded-for value is
        // returned as received, including any comma-separated chain.
        String clientIp = request.getHeader("x-forwarded-for");
        if (clientIp == null || clientIp.length() == 0 || "unknown".equalsIgnoreCase(clientIp)) {
            clientIp = request.getHeader("Proxy-Client-IP");
        }
        if (clientIp == null || clientIp.length() == 0 || "unknown".equalsIgnoreCase(clientIp)) {
            clientIp = request.getHeader("WL-Proxy-Client-IP");
        }

        if (clientIp == null || clientIp.length() == 0 || "unknown".equalsIgnoreCase(clientIp)) {
            clientIp = request.getHeader("Cdn-Src-Ip");
        }

        if (clientIp == null || clientIp.length() == 0 || "unknown".equalsIgnoreCase(clientIp)) {
            clientIp = request.getRemoteAddr();
        }

        return clientIp;
    }

    /**
     * 得到http端口号
     *
     * @param request
     * @return
     */
    public static int getHttpPort(HttpServletRequest request) {

        int port = 80;
        try {
            URL url = new URL(request.getRequestURL().toString());
            if (url.getPort() != -1) {
                port = url.getPort();
            }
        } catch (MalformedURLException e) {
            port = 80;
        }

        return port;
    }

    /**
     * 判断是否是ajax请求
     *
     * @param request
     * @return
     */
    public static boolean isAjax(HttpServletRequest request) {
        // An absent header gives false, because equalsIgnoreCase(null) is false.
        return "XMLHttpRequest".equalsIgnoreCase(request.getHeader("X-Requested-With"));
    }

    /**
     * 得到当前请求参数字符串（GET方式）
     *
     * @param request
     * @return
     */
    public static String getUrlParamsFromRequest(HttpServletRequest request) {

        StringBuilder queryParams = new StringBuilder();
        Enumeration<String> enums = request.getParameterNames();

        while (enums.hasMoreElements()) {

            String parameter = enums.nextElement();
            String[] values = request.getParameterValues(parameter);

            for (String value : values) {

                // Values are neither URL-encoded nor de-duplicated. Each pair ends with "&", so
                // a=1 and b=2 give "a=1&b=2&".
                queryParams.append(parameter).append("=").append(value).append("&");
            }
        }

        return queryParams.toString();
    }

    public static String getLogParamsFromRequest(HttpServletRequest request) {

        StringBuilder queryParams = new StringBuilder();
        Enumeration<String> enums = request.getParameterNames();

        while (enums.hasMoreElements()) {

            String parameter = enums.nextElement();
            String[] values = request.getParameterValues(parameter);

            if (paramMap_key_flyContent.equals(parameter)) {
                // The flyContent JSON is appended raw with no name or separator. Other parameters
                // are each prefixed with "&" and have their values joined.
                queryParams.append(values[0]);
            } else {
                queryParams.append("&").append(parameter).append("=").append(StringUtil.join(values));
            }

        }

        return queryParams.toString();
    }

    /**
     * 从包的全路径获取模块名
     *
     * @param packageName
     * @return
     */
    public static Optional<String> getPackageBizType(String packageName) {
        // packageName must not be null, since startsWith is called on it unguarded.
        String moduleName = null;
        if (packageName.startsWith("cn.nornerio")) {
            try {
                int thePrefixLength = "cn.nornerio".length();
                // For "cn.nornerio.core.web" the prefix is 11 characters long, the search starts
                // at index 12 and finds the dot at 16, and substring(12, 16) gives "core". With no
                // later dot, as in "cn.nornerio.core", indexOf returns -1, substring throws, and
                // an empty Optional results after the warning.
                int firstDelimitter = packageName.indexOf(".", thePrefixLength + 1);
                moduleName = packageName.substring(thePrefixLength + 1, firstDelimitter);
            } catch (Exception ex) {
                log.warn("getPackageBizType error :" + packageName);
            }
        }

        return Optional.ofNullable(moduleName);

    }

    /**
     * 返回HttpServletResponse对象.
     */
    public static HttpServletResponse getResponse() {
        // Unlike the session helpers, these three accessors assume a current RequestContext and
        // have no null guard.
        return RequestContext.getCurrent().getResponse();
    }

    public static HttpServletRequest getRequest() {
        return RequestContext.getCurrent().getRequest();
    }

    public static PageInfo getPageInfo() {
        return RequestContext.getCurrent().getPageInfo();
    }

    /**
     * 渲染未登录信息
     */
    public static void renderNotLogin() {
        // Each of these render helpers sends a failure ResponseData built from an error key, so
        // renderResponseData can turn the key into a localized message.
        ResponseData data = new ResponseData(false, ERR_NOT_LOGIN);
        renderResponseData(data);
    }

    /**
     * 渲染被管理员踢出
     */
    public static void renderAdminKickout() {
        ResponseData data = new ResponseData(false, ERR_ADMIN_KICKOUT);
        renderResponseData(data);
    }

    /**
     * 渲染其它端登录
     */
    public static void renderOtherLogin() {
        ResponseData data = new ResponseData(false, ERR_OTHER_LOGIN);
        renderResponseData(data);
    }

    /**
     * 渲染不允许访问
     */
    public static void renderNotAllow() {
        ResponseData data = new ResponseData(false, "sys.NotAllow");
        renderResponseData(data);
    }

    /**
     * 渲染无权限访问
     */
    public static void renderNotAuthorized() {
        ResponseData data = new ResponseData(false, ERR_NOT_AUTHORIZED);
        renderResponseData(data);
    }

    /**
     * 渲染数据
     *
     * @param data
     */
    public static void renderResponseData(ResponseData data) {
        String code = data.getCode();

        // An explicitly set message always wins. The code is looked up through WebConfig only when
        // the message is empty, and the message stays empty if the lookup finds nothing.
        if (StringUtil.isEmpty(data.getMsg()) && StringUtil.isNotEmpty(code)) {
            String msg = WebConfig.getMessage(code, data.getArgs());
            if (StringUtil.isNotEmpty(msg)) {
                data.setMsg(msg);
            }
        }

        // Page info from the current request is attached only when the caller supplied none.
        if (data.getPageInfo() == null) {
            PageInfo pageInfo = getPageInfo();
            if (pageInfo != null) {
                data.setPageInfo(pageInfo);
            }
        }

        String js = JsonUtil.toJson(data);
        // Uses the default headers: UTF-8 with no-cache set.
        renderJson(js);
    }

    /**
     * 直接输出字符串.
     *
     * @param contentType
     * @param string
     * @param headers
     */
    private static void renderString(String contentType, String string, String... headers) {
        // Each extra header is given as "name:value" and split at the first colon. For example,
        // "encoding:GBK" switches the charset and "no-cache:false" skips the cache headers. Any
        // other name throws before the response is touched.
        try {
            String encoding = CHARSET_UTF8;
            boolean noCache = true;

            for (String header : headers) {
                String headName = StringUtils.substringBefore(header, ":");
                String headValue = StringUtils.substringAfter(header, ":");

                if (StringUtils.equalsIgnoreCase(headName, ENCODING_HEADER_PARAM)) {
                    encoding = headValue;
                } else if (StringUtils.equalsIgnoreCase(headName, NO_CACHE_PARAM)) {
                    noCache = Boolean.parseBoolean(headValue);
                } else {
                    ExceptionUtil.throwBaseRunTimeException("sys.header.invalid");
                }
            }

            // The cache and CORS headers are set before the body is written, while the response is
            // still uncommitted.
            HttpServletResponse response = RequestContext.getCurrent().getResponse();
            if (noCache) {
                setNoCacheHeaders(response);
            }

            setAllowCrossDomain(response);

            // The encoding must be set before getWriter is called, or the writer would use the
            // container's default charset.
            response.setCharacterEncoding(encoding);
            response.setContentType(contentType + ";charset=" + encoding);

            // Closing the writer through try-with-resources also ends the response body, so
            // nothing further can be written after this call.
            try (PrintWriter writer = response.getWriter();) {
                writer.write(string);
                writer.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // I/O failures become a runtime exception carrying the key sys.renderToResponse.error.
            ExceptionUtil.throwBaseRunTimeException("sys.renderToResponse.error");
        }

    }

    /**
     * 数据渲染
     *
     * @param json
     * @param headers
     */
    public static void renderJson(String json, String... headers) {
        renderString(CONTENT_TYPE_JSON, json, headers);
    }

    /**
     * 数据渲染
     *
     * @param text
     * @param headers
     */
    public static void renderText(String text, String... headers) {

        renderString(CONTENT_TYPE_TEXT, text, headers);

    }

    /**
     * 数据渲染文档
     *
     * @param html
     * @param headers
     */
    public static void renderHtml(String html, String... headers) {

        renderString(CONTENT_TYPE_HTML, html, headers);

    }

    /**
     * 数据渲染
     *
     * @param xml
     * @param headers
     */
    public static void renderXml(String xml, String... headers) {
        renderString(CONTENT_TYPE_XML, xml, headers);
    }

    /**
     * 渲染到客户端
     *
     * @param buffer      要渲染的图片数据
     * @param contentType 例如："image/jpeg", "image/png"
     */
    public static void renderImage(byte[] buffer, String contentType) {
        try {
            HttpServletResponse response = RequestContext.getCurrent().getResponse();
            // Writes the raw bytes with only the given content type. No cache or CORS headers are
            // set here, unlike the text renderers.
            response.setContentType(contentType);

            try (OutputStream stream = new BufferedOutputStream(response.getOutputStream());) {
                stream.write(buffer, 0, buffer.length);
                stream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            ExceptionUtil.throwBaseRunTimeException("sys.renderToResponse.error");
        }

    }

    /**
     * 渲染到客户端
     *
     * @param buffer   文件数据
     * @param fileName 要保存的文件名
     */
    public static void renderDownload(byte[] buffer, String fileName) {
        try {
            HttpServletResponse response = RequestContext.getCurrent().getResponse();
            // The headers must be set before getOutputStream starts the body.
            setDownloadHeaders(fileName, response);

            try (OutputStream stream = new BufferedOutputStream(response.getOutputStream());) {
                stream.write(buffer, 0, buffer.length);
                stream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            ExceptionUtil.throwBaseRunTimeException("sys.renderToResponse.error");
        }

    }

    /**
     * 下载文件
     *
     * @param file     文件
     * @param fileName 要保存的文件名
     */
    public static void renderDownload(File file, String fileName) {
        try {
            // A null, missing or directory file returns silently without writing anything to the
            // response.
            if (file == null || !file.exists() || file.isDirectory()) {
                return;
            }

            try (BufferedInputStream fis = new BufferedInputStream(new FileInputStream(file.getPath()))) {
                // The whole file is read into memory and then sent through the byte-array
                // overload.
                byte[] buffer = new byte[fis.available()];
                fis.read(buffer);

                renderDownload(buffer, fileName);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new BaseRunTimeException("sys.renderToResponse.error");
        }

    }

    private static void setDownloadHeaders(String fileName, HttpServletResponse response) {
        try {
            // 设置header
            response.setHeader("Content-Disposition", "attachment;filename=" + new String(fileName.getBytes("gb2312"), "ISO8859-1"));
            response.setContentType("application/octet-stream");
            response.setCharacterEncoding("UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ExceptionUtil.throwBaseRunTimeException("sys.UnsupportedEncodingException");
        }
    }

    /**
     * Calculates a 'path' from the given request for the purposes of cookie
     * storage, defaulting to "/" if the context path is null or empty.
     *
     * @param request the servlet request
     * @return a 'path' from the given request for the purposes of cookie
     * storage, defaulting to "/" if the context path is null or empty
     */
    public static String calculatePath(HttpServletRequest request) {
        // Shiro's clean trims the value and returns null for an empty result, so both a null and
        // an empty context path fall back to "/". "/app" stays "/app".
        String path = org.apache.shiro.util.StringUtils.clean(request.getContextPath());

        // the root context path may be null or empty, so fall back to '/'
        if (path == null) {
            path = "/";
        }

        log.trace("calculated path2: {}", path);
        return path;
    }


    /**
     * Key of the sub-map that holds the raw flyContent and the reserved _m/_r values.
     */
    public static final String paramMap_key_token_flyBase = "flyBase";
    /**
     * Name of the form parameter whose value is a JSON object merged into the parameter map.
     */
    public static final String paramMap_key_flyContent = "flyContent";


    /**
     * 2 × 60 × 1000 = 120000 milliseconds, which is two minutes.
     */
    public static final int TOKEN_TIME_EXPIRE_MILLIS = 2 * 60 * 1000;

    /**
     * Message keys resolved through WebConfig.getMessage when the render helpers above send them.
     */
    private static final String ERR_NOT_LOGIN = "sys.NotLogin";
    private static final String ERR_NOT_AUTHORIZED = "sys.NotAuthorized";
    private static final String ERR_ADMIN_KICKOUT = "sys.AdminKickout";
    private static final String ERR_OTHER_LOGIN = "sys.OtherLogin";

    private static Set<String> LOGIN_ERROR_CODES = new HashSet<>();

    static {
        LOGIN_ERROR_CODES.add(ERR_NOT_LOGIN);
        LOGIN_ERROR_CODES.add(ERR_ADMIN_KICKOUT);
        LOGIN_ERROR_CODES.add(ERR_OTHER_LOGIN);

    }

}
