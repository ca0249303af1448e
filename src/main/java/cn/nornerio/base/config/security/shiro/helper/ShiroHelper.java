/*
 * Static shortcuts over the Shiro subject bound to the current thread: an authentication check,
 * login with a token, logout, and reading the account name from a pac4j principal.
 */
package cn.nornerio.base.config.security.shiro.helper;

import cn.nornerio.common.annotation.KeepPublic;

import io.buji.pac4j.subject.Pac4jPrincipal;

import java.util.Optional;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.Subject;

/**
 * <p>Shiro操作帮助类</p>
 */

@KeepPublic
public class ShiroHelper {

    public static final String MOCK_USER_NAME     = "FLY_MOCK_USER_NAME";

    public static final String MOCK_USER_PASSWORD = "FLY_MOCK_USER_PASSWORD";

    /**
     * 检测用户是否登录了
     */
    public static boolean isAuthenticated() {
        return SecurityUtils.getSubject().isAuthenticated();
    }

    /**
     * <p>Description: 获取登录用户的账号</p>
     */
    public static String getAccount() {
        Subject subject = SecurityUtils.getSubject();
        PrincipalCollection principals = subject.getPrincipals();
        // Returns null when the subject has no principals or none of them is a Pac4jPrincipal;
        // otherwise the principal's name is the account.
        return Optional.ofNullable(principals)
                .map(p -> p.oneByType(Pac4jPrincipal.class))
                .map(p -> {
                    String name = p.getName();

                    p.getProfiles();
                    p.getProfile();


                    return name;
                })
                .orElse(null);
    }

    /**
     * 登录 设值
     */
    public static void login(AuthenticationToken token) throws AuthenticationException {
        Subject subject = SecurityUtils.getSubject();
        // An AuthenticationException from Shiro passes to the caller unchanged; on success the
        // subject is authenticated for later isAuthenticated checks.
        subject.login(token);
    }

    /**
     * 登出
     */
    public static void logout() {
        SecurityUtils.getSubject().logout();
    }

}
