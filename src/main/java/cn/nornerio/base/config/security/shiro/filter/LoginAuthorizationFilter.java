/*
 * Admits a request only when the Shiro subject is authenticated and the web layer also reports a
 * login; otherwise it renders the not-logged-in response and stops the chain.
 */
package cn.nornerio.base.config.security.shiro.filter;

import cn.nornerio.base.config.security.shiro.helper.ShiroHelper;
import cn.nornerio.core.web.WebUtils;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.shiro.web.filter.authz.AuthorizationFilter;

/**
 * 登录拦截设置
 */
public class LoginAuthorizationFilter extends AuthorizationFilter {


    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) throws Exception {
        if(!ShiroHelper.isAuthenticated()){
            return false;
        }
        if(!WebUtils.isLogin()){
            // Shiro says authenticated but WebUtils does not, so the Shiro login is ended to bring
            // both states back in line.
            ShiroHelper.logout();
            return false;
        }

        return true;
    }


    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws IOException {
        WebUtils.renderNotLogin();
        return false;
    }

}
