package cn.nornerio.base.config.security.filter;

import io.buji.pac4j.filter.SecurityFilter;

import org.pac4j.core.config.Config;

/**
 * 认证过滤器 for the given pac4j clients. Without client names it only accepts profiles already
 * in the session.
 */
public class ClientSecurityFilter extends SecurityFilter {

    public ClientSecurityFilter(Config config) {
        setConfig(config);
        setMultiProfile(true);
    }

    /**
     * @param clients comma-separated client names, e.g. "fly_client"
     */
    public ClientSecurityFilter(Config config, String clients) {
        this(config);
        setClients(clients);
    }
}
