/*
 * Logs a staff user in from signed request headers and then always continues the chain. When
 * timestamp and signature headers are present and a login token is configured, the signature is
 * checked against a SHA-256 digest over the timestamp, token, sequence header, staff id, name and
 * uid. A match within ten minutes logs the user in through BaseUserService in one of several ways
 * chosen by configuration. A mismatch, or no configured token, falls back to tryEsbLogin, which
 * checks a simpler signature made with a second token. Exceptions are printed and swallowed, so
 * bad headers never stop the request.
 */
package cn.nornerio.base.config.filter;

import cn.nornerio.common.util.StringUtil;
import cn.nornerio.common.util.encrypt.DigestUtil;
import cn.nornerio.core.common.ResourceUtils;
import cn.nornerio.core.common.SpringContext;
import cn.nornerio.core.entity.User;
import cn.nornerio.core.service.BaseUserService;
import cn.nornerio.core.web.WebUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 员工账号登录过滤器
 */
public class StaffHeaderLoginFilter implements Filter {

    private final static Logger log = LogManager.getLogger();
    /**
     * Compiled from the first non-blank regex setting and then reused for every later evaluation.
     */
    private static Pattern ssoBlackRegex;

    public StaffHeaderLoginFilter() {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {

        HttpServletRequest httpReq = (HttpServletRequest) request;
        HttpServletResponse httpRsp = (HttpServletResponse) response;
        try {
            // The uid comes from x-ext-data, then from WX-OpenID, and is otherwise empty.
            // Short-circuiting means the second header is read only when the first is blank, e.g.
            // a blank x-ext-data with WX-OpenID "o1" gives "o1".
            String uid = httpReq.getHeader("x-ext-data");
            if (StringUtil.isBlank(uid) && StringUtil.isBlank(uid = httpReq.getHeader("WX-OpenID"))) {
                uid = "";
            }

            String timestamp = httpReq.getHeader("timestamp");  //时间戳
            String sign = httpReq.getHeader("signature");
            String name = httpReq.getHeader("staffname");   //员工名

            String token = ResourceUtils.getTencentLoginToken();
            //工号
            String staffid = httpReq.getHeader("staffid");
            String beforeStaffId = staffid;
            // Ids shorter than 8 characters are brought to length 8 with '0' by
            // fillAndSubstrToLen. The padded id is used for login and for the logged-in check,
            // while the signature below uses the raw header value kept in beforeStaffId.
            if (StringUtil.isNotBlank(staffid) && staffid.length() < 8) {
                staffid = StringUtil.fillAndSubstrToLen('0', staffid, 8);
                log.warn("beforeStaffId:{},staffId:{}", beforeStaffId, staffid);
            }
            // Only whether the token is set is logged, never its value.
            log.info("LoginToken configured:{}", StringUtil.isNotBlank(token));
            if (StringUtil.isNotBlank(timestamp) && StringUtil.isNotBlank(sign)) {// 支持企信单点登录
                if (StringUtil.isNotBlank(token)) {
                    String xRioSeq = httpReq.getHeader("x-rio-seq");

                    User loginUser = WebUtils.getLoginUser();
                    // A user already logged in with this padded id is left as is. Otherwise the
                    // timestamp, in seconds, must lie within 600 of the current time (header 1000
                    // passes at 1500 and fails at 1700). The lowercased signature must also equal
                    // the lowercased SHA-256 digest of timestamp+token+x-rio-seq+","+raw staff
                    // id+","+name+","+uid+timestamp, where missing headers join as "null". A
                    // non-numeric timestamp throws NumberFormatException, which is caught below.
                    if (loginUser != null && loginUser.getId().equals(staffid)) {
                        // 当前用户已登录
                    } else if (Math.abs(Long.parseLong(timestamp) - System.currentTimeMillis() / 1000L) <= 600L &&
                            sign.toLowerCase().equals(DigestUtil.sha256().digest(
                                    timestamp +
                                            token +
                                            xRioSeq +
                                            "," + beforeStaffId +
                                            "," + name +
                                            "," + uid +
                                            timestamp).toLowerCase())) {
                        // 校验通过 免密登录
                        if (ResourceUtils.isSsoLoginWithoutUser()) {// 不允许第一次登录就自动生成本地用户
                            // Under this setting, autoLoginWithAccount runs only when the SSO rule
                            // for the staff name returns false.
                            if (!isSsoLoginEnabled(name)) { // 是true也就是sso单点登录,不创建本地用户
                                SpringContext.getBean(BaseUserService.class).autoLoginWithAccount(staffid, name, "TENCENT_SSO");
                            }
                        } else {// 第一次就自动生成本地用户
                            // Otherwise autoLogin is used, and it gets null instead of the staff
                            // id when configuration says the stored staff id must not change.
                            if (ResourceUtils.isTencentLoginInDbButNotModifyStaffId()) {
                                SpringContext.getBean(BaseUserService.class).autoLogin(null, name, "TENCENT");
                            } else {
                                SpringContext.getBean(BaseUserService.class).autoLogin(staffid, name, "TENCENT");
                            }
                        }
                    } else {// 校验未通过 尝试esb接口
                        tryEsbLogin(sign, timestamp, staffid, name);
                    }
                } else {// 配置未开启企信账号登录 尝试esb接口
                    tryEsbLogin(sign, timestamp, staffid, name);
                }
            }
        } catch (Exception e) {
            // Parsing and login failures are printed and not rethrown, so the chain below still
            // runs.
            e.printStackTrace();
        }
        chain.doFilter(httpReq, httpRsp);
    }

    /**
     * The synchronized wrapper makes each get and put atomic, but the containsKey-then-put
     * sequence is not, so two threads may evaluate the same uid at once and each store its own
     * result.
     */
    private static Map<String, Boolean> ssoDecisionCache = Collections.synchronizedMap(new HashMap<>(1000)); // 初始化容量1000

    // 主入口方法
    private boolean isSsoLoginEnabled(String uid) {
        if (ssoDecisionCache.containsKey(uid)) {
            return ssoDecisionCache.get(uid);
        }
        boolean result = evaluateSsoLoginRule(uid);
        ssoDecisionCache.put(uid, result);
        return result;
    }

    /**
     * The whitelist forces false before the blacklist or regex is looked at. Entries are split on
     * commas without trimming and compared ignoring case, and a null uid would throw here.
     */
    private boolean evaluateSsoLoginRule(String uid) {
        // 优先级1：白名单强制关闭sso
        String whiteList = ResourceUtils.isSsoLoginInWhiteList();
        if (StringUtil.isNotBlank(whiteList)) {
            for (String entry : whiteList.split(",")) {
                if (uid.equalsIgnoreCase(entry)) {
                    return false;
                }
            }
        }

        // 优先级2：黑名单强制开启sso
        String blackList = ResourceUtils.isSsoLoginInBlackList();
        if (StringUtil.isNotBlank(blackList)) {
            for (String entry : blackList.split(",")) {
                if (uid.equalsIgnoreCase(entry)) {
                    return true;
                }
            }
        }

        // 优先级3：正则匹配黑名单
        String regexPattern = ResourceUtils.isSsoLoginInBlackListRegex();
        if (StringUtil.isNotBlank(regexPattern)) {
            if (ssoBlackRegex == null) {
                ssoBlackRegex = Pattern.compile(regexPattern);
            }
            // find matches anywhere in the uid unless the pattern is anchored with ^ and $.
            if (ssoBlackRegex.matcher(uid).find()) {
                return true;
            }
        }

        // 默认规则：不启用
        return false;
    }


    /**
     * This path needs a non-blank second token, a timestamp within 600 seconds, and a signature
     * equal to the SHA-256 digest of timestamp+token+timestamp. With a name, it logs in by account
     * with the staff id; without one, it falls back to a system login. parseLong runs only after
     * the token check passes, and its exception reaches the caller's catch.
     */
    private void tryEsbLogin(String sign, String timestamp, String staffid, String name) {
        String esbLoginToken = ResourceUtils.getTencentEsbLoginToken();
        log.info("esbLoginToken configured:{}", StringUtil.isNotBlank(esbLoginToken));
        if (StringUtil.isNotBlank(esbLoginToken)
                && Math.abs(Long.parseLong(timestamp) - System.currentTimeMillis() / 1000L) <= 600L
                && sign.toLowerCase().equals(DigestUtil.sha256()
                .digest(timestamp + esbLoginToken + timestamp).toLowerCase())) {
            if (StringUtil.isNotBlank(name)) {
                SpringContext.getBean(BaseUserService.class).autoLoginWithAccount(staffid, name, "TENCENT_ESB");
            } else {
                SpringContext.getBean(BaseUserService.class).autoLoginWithSystem("TENCENT_ESB");
            }
        }
    }

    @SuppressWarnings("unused")
    private void logHeaders(HttpServletRequest httpReq) {
        log.info("HttpServletRequest Header----start----");

        Enumeration<String> headerNames = httpReq.getHeaderNames();
        while (headerNames.hasMoreElements()) {
            String headerName = headerNames.nextElement();
            Enumeration<String> headerValues = httpReq.getHeaders(headerName);
            while (headerValues.hasMoreElements()) {
                String headerValue = headerValues.nextElement();
                log.info(headerName + ":" + headerValue);
            }
        }
        log.info("HttpServletRequest Header----end----");
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        log.debug(filterConfig);
    }

    @Override
    public void destroy() {
    }
}
