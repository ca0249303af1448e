package cn.nornerio.base.config.security.filter;

import io.buji.pac4j.filter.LogoutFilter;

import org.pac4j.core.config.Config;

/**
 * 登出过滤器: ends the local session and the session at the identity provider (e.g. CAS).
 */
public class CentralLogoutFilter extends LogoutFilter {

    public CentralLogoutFilter(Config config) {
        setConfig(config);
        setLocalLogout(true);
        setCentralLogout(true);
    }
}
