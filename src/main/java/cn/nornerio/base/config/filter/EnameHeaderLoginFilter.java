/*
 * Logs in a user named by an account request header, but only while a ResourceUtils flag is on.
 * When the header is non-blank and either nobody is logged in or the logged-in account differs,
 * BaseUserService.autoLogin runs with that account and a fixed source tag. Any exception in this
 * step is printed and swallowed, and the request always continues down the chain. The class also
 * holds a per-uid SSO decision cache that applies whitelist, blacklist and regex rules in the same
 * order as StaffHeaderLoginFilter.
 */
package cn.nornerio.base.config.filter;

import cn.nornerio.common.util.StringUtil;
import cn.nornerio.core.common.ResourceUtils;
import cn.nornerio.core.common.SpringContext;
import cn.nornerio.core.entity.User;
import cn.nornerio.core.service.BaseUserService;
import cn.nornerio.core.web.WebUtils;

import java.io.IOException;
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
 * 内部登录过滤器
 */
public class EnameHeaderLoginFilter implements Filter {

    private final static Logger log = LogManager.getLogger();
    private static final String traceIdHeader = "X-WESURE-TRACEID";
    private static final String enameHeader = "X-WESURE-ENAME";
    private static final String nameHeader = "X-WESURE-NAME";
    /**
     * Compiled from the first non-blank regex setting it sees and then reused, so a later change
     * to the configured pattern is not picked up.
     */
    private static Pattern ssoBlackRegex;

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {

        HttpServletRequest httpReq = (HttpServletRequest) request;

                HttpServletResponse httpRsp = (HttpServletResponse) response;
        if (ResourceUtils.isWesureLoginInDbButNotModifyStaffId()) {
            try {

            String traceId = httpReq.getHeader(traceIdHeader);
            String ename = httpReq.getHeader(enameHeader);
            String name = httpReq.getHeader(nameHeader);

                User loginUser = WebUtils.getLoginUser();
                // A blank header leaves the session as it is, and so does an account equal to the
                // logged-in one; the comparison is case-sensitive.
                if (StringUtil.isNotBlank(ename)
                        && (loginUser == null ||
                        (!loginUser.getAccount().equals(ename)))) {
                    if (ResourceUtils.isWesureLoginInDbButNotModifyStaffId()) {
                        SpringContext.getBean(BaseUserService.class).autoLogin(null, ename, "WEBSURE");
                    }
                }

            } catch (Exception e) {
            // Failures from reading the login user or from autoLogin are printed but not rethrown,
            // so a login problem never blocks the request.
            e.printStackTrace();
        }
        }
        chain.doFilter(httpReq, httpRsp);
    }

    /**
     * Stores one decision per uid for the life of the class, so configuration changes do not
     * affect uids that already have a cached result.
     */
    private static Map<String, Boolean> ssoDecisionCache = new HashMap<>(1000); // 初始化容量1000

    // 主入口方法
    private boolean isSsoLoginEnabled(String uid) {
        // containsKey is checked before get, so a cached false is returned as well and not
        // recomputed.
        if (ssoDecisionCache.containsKey(uid)) {
            return ssoDecisionCache.get(uid);
        }
        boolean result = evaluateSsoLoginRule(uid);
        ssoDecisionCache.put(uid, result);
        return result;
    }

    /**
     * The whitelist wins over the blacklist, which wins over the regex. For example, with
     * whitelist "u1,u2" and blacklist "u1", uid "u1" gives false. Entries are split on commas
     * without trimming and compared ignoring case, so "u1, u2" leaves " u2", which does not match
     * "u2".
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
            // find succeeds on a match anywhere in the uid, e.g. pattern "ab" matches "xaby"; a
            // whole-id match needs ^ and $ in the pattern.
            if (ssoBlackRegex.matcher(uid).find()) {
                return true;
            }
        }

        // 默认规则：不启用
        return false;
    }


    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        log.debug(filterConfig);
    }

    @Override
    public void destroy() {
    }
}
