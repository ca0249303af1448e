/*
 * Registers an InvalidProxyBean through a static factory method, which Spring can call without
 * creating this configuration class.
 */
package cn.nornerio.core.config.proxy.invalid;

import org.springframework.context.annotation.Bean;

import cn.nornerio.core.annotation.WebConfigAlias;

@WebConfigAlias
public class ProxyConfiguration {
    @Bean
    public static InvalidProxyBean invalidProxyBean() {
        return new InvalidProxyBean();
    }
}
