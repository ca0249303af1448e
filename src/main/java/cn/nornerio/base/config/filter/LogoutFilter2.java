/*
 * Ends sessions that were marked for logout elsewhere. It asks LoginCache for a logout type by
 * session id, and when one is recorded it invalidates the session and renders a response chosen by
 * that type instead of continuing the chain. "OTHER_LOGIN" and "ADMIN_KICKOUT" each have their own
 * response, and any other non-empty type gets the not-login response.
 */
package cn.nornerio.base.config.filter;

import cn.nornerio.base.config.security.cache.LoginCache;
import cn.nornerio.common.util.StringUtil;
import cn.nornerio.core.web.WebUtils;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 处理登录用户重复登录情况
 */
public class LogoutFilter2 implements Filter {
    /**
     * 登出类型的键名
     */
    private static final String logoutTypeKey = "logoutType_key";

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest httpReq = (HttpServletRequest) request;
        HttpServletResponse httpRsp = (HttpServletResponse) response;
        // getSession() creates a session when none exists, so there is always an id to look up.
        HttpSession session = httpReq.getSession();
        String logoutType = LoginCache.getLogoutType(session.getId());
        if (StringUtil.isNotEmpty(logoutType)) {
            try {
                // Failures here, such as a session that was already invalidated, are ignored so
                // the response is still rendered.
                session.invalidate();
            } catch (Exception e) {
            }
            if ("OTHER_LOGIN".equals(logoutType)) {
                WebUtils.renderOtherLogin();
            } else if ("ADMIN_KICKOUT".equals(logoutType)) {
                WebUtils.renderAdminKickout();
            } else {
                WebUtils.renderNotLogin();
            }
            return;
        }

        chain.doFilter(httpReq, httpRsp);
    }

    @Override
    public void destroy() {
    }

}
