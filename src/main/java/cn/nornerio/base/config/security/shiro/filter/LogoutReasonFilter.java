/*
 * Ends a session that has been marked for logout and tells the client why. isAccessAllowed looks
 * the session id up in LoginCache and, on a hit, stores the logout type in a request attribute;
 * onAccessDenied, which AccessControlFilter calls only after that denial, logs the subject out and
 * picks the response from that attribute.
 */
package cn.nornerio.base.config.security.shiro.filter;

import cn.nornerio.base.config.security.cache.LoginCache;
import cn.nornerio.common.util.StringUtil;
import cn.nornerio.core.web.WebUtils;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.filter.AccessControlFilter;

public class LogoutReasonFilter extends AccessControlFilter {

    private static final String LOGOUT_TYPE_KEY ="logoutType_key";

    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) throws Exception {
        Subject subject =getSubject(request, response);
        // Passing false keeps Shiro from creating a session just to check it; with no session
        // there is nothing to force out.
        Session session =  subject.getSession(false);
        if(session==null){
            return true;
        }
        String sessionId = session.getId().toString();
        String logoutTypeValue = LoginCache.getLogoutType(sessionId);
        if(StringUtil.isNotEmpty(logoutTypeValue)){
            request.setAttribute(LOGOUT_TYPE_KEY,logoutTypeValue);
            return false;
        }
        return true;
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws Exception {
        try {
            //退出
            Subject subject =getSubject(request, response);
            subject.logout();
        }catch (Exception e){

        }
        String logoutTypeValue = (String)request.getAttribute(LOGOUT_TYPE_KEY);
        if("OTHER_LOGIN".equals(logoutTypeValue)){
            WebUtils.renderOtherLogin();
        }else if("ADMIN_KICKOUT".equals(logoutTypeValue)){
            WebUtils.renderAdminKickout();
        }else{
            WebUtils.renderNotLogin();
        }
        return false;
    }
}
