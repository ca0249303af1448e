/*
 * Root Spring configuration. Its annotations turn on session setup, the proxy and data source
 * support named by the Enable annotations, class-based AspectJ proxies, scheduling and proxy-mode
 * transactions, and they pull in InfrastructureConfig plus every config/spring XML file on any
 * classpath root.
 */
package cn.nornerio.base.config.spring;

import cn.nornerio.core.annotation.WebConfiguration;
import cn.nornerio.core.config.proxy.EnableInvalidProxy;
import cn.nornerio.core.config.db.EnableDataSources;
import cn.nornerio.core.config.session.EnableSessionConfig;

import org.springframework.context.annotation.AdviceMode;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.ImportResource;
import org.springframework.core.Ordered;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * Transaction advice has the lowest precedence, so other advisors with a higher precedence on the
 * same bean run around the transaction.
 */
@WebConfiguration
@EnableSessionConfig
@EnableInvalidProxy
@EnableAspectJAutoProxy(proxyTargetClass = true)
@EnableScheduling
@EnableTransactionManagement(mode = AdviceMode.PROXY, proxyTargetClass = true, order = Ordered.LOWEST_PRECEDENCE)
@Import(InfrastructureConfig.class)
@ImportResource("classpath*:config/spring/*.xml")
@EnableDataSources
public class AppConfig {
}
