/*
 * Rejects requests to paths that need authentication when no user is logged in, and otherwise
 * passes them on down the chain. The path is the servlet path joined with any path info, and
 * WebConfig decides whether that path needs a login. A separate private check grants access in
 * debug mode, for exact whitelist URLs, for URLs under an anonymous prefix, or for requests whose
 * flyBase parameters carry a session-issued token that has not expired plus a matching MD5 digest.
 * That check reads the current thread's RequestContext and session.
 */
package cn.nornerio.base.config.filter;

import cn.nornerio.base.context.RequestContext;
import cn.nornerio.common.util.encrypt.DigestUtil;
import cn.nornerio.core.common.ResourceUtils;
import cn.nornerio.core.listener.WebConfig;
import cn.nornerio.core.web.WebUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.collections4.MapUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("unchecked")
public class AuthFilter implements Filter {

    private final static Logger log = LogManager.getLogger();


    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest httpReq = (HttpServletRequest) request;
        HttpServletResponse httpRsp = (HttpServletResponse) response;

        // Joining the two parts gives the full path inside the application, e.g. servlet path
        // "/api" with path info "/user!list" gives "/api/user!list".
        String servletPath = httpReq.getServletPath();
        String pathInfo = httpReq.getPathInfo();
        if (pathInfo != null) {
            servletPath = servletPath + pathInfo;
        }

        // For an unauthenticated request to such a path, a warning is logged, the not-login
        // response is rendered and the chain is not continued, so nothing downstream runs.
        if (WebConfig.isAuthRequired(servletPath)) {// 需要认证的请求, 检测用户是否登录
            if (!WebUtils.isLogin()) {
                log.warn("NotLogin:" + servletPath);
                WebUtils.renderNotLogin();
                return;
            }
        }
        chain.doFilter(httpReq, httpRsp);
    }

    /**
     * whiteList entries must match exactly, while anonymousPrefixes are matched with startsWith,
     * so "/api/activiti/" admits every URL below it.
     */
    private static Set<String> whiteList = new HashSet<>();
    private static Set<String> anonymousPrefixes = new HashSet<>();

    static {
        whiteList.add("/api/core/common!getT");
        whiteList.add("/api/web/attachment!getImageByUrl");

        anonymousPrefixes.add("/api/activiti/");
        anonymousPrefixes.add("/api/im/chat!getLoginToken");
    }

    /**
     * 是否允许访问
     */
    private boolean isAllowed(String url) {
        if (ResourceUtils.isDebug()) {
            return true;
        }
        if (whiteList.contains(url)) {
            return true;
        }
        for (String prefix : anonymousPrefixes) {
            if (url.startsWith(prefix)) {
                return true;
            }
        }
        // getFlyBaseParams parses the request parameters once and pulls out the "flyBase" entry; a
        // null or empty map means no signature was sent, so access is refused.
        Map<String, Object> map = RequestContext.getCurrent().getFlyBaseParams();
        if (MapUtils.isEmpty(map)) {
            return false;
        }
        //校验时间戳
        String r = MapUtils.getString(map, WebUtils.ReservedParams.RESERVED_PARAM_R);
        if (r != null) {
            HttpServletRequest request = WebUtils.getRequest();
            HttpSession session = request.getSession();
            // The session stores the issue time in milliseconds under the token prefix followed by
            // r; a missing attribute means no such token was issued in this session.
            Long issuedAt = (Long) session.getAttribute(WebUtils.ReservedParams.TOKEN_PARAM_PREFIX + r);
            if (issuedAt != null) {
                long now = System.currentTimeMillis();
                // Age is now minus issue time, e.g. issued at 1000 and now 5000 gives 4000, which
                // is accepted only if strictly below TOKEN_TIME_EXPIRE_MILLIS.
                if (now - issuedAt < WebUtils.TOKEN_TIME_EXPIRE_MILLIS) {
                    //时间戳还在允许范围内
                    //校验参数
                    String digest = DigestUtil.md5()
                            .digest(MapUtils.getString(map, "flyContent") + r);
                    // The expected value is the MD5 of flyContent concatenated with r; when
                    // flyContent is absent, getString yields null and the text "null" is hashed in
                    // its place.
                    if (digest.equals(MapUtils.getString(map, WebUtils.ReservedParams.RESERVED_PARAM_M))) {
                        return true;
                    }
                }
            }
        }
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
