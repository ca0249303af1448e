/*
 * Spring Boot listener that logs each lifecycle event it receives. It also stores the environment
 * in EnvironmentHolder when the environment-prepared event arrives, which lets code outside the
 * bean container read configuration from that point on. The debug markers "1" to "5" stand for
 * starting, environment prepared, prepared, ready and failed. "8" is logged after every event,
 * whatever its type. The package-private constructor leaves creation to ListenerFactory.
 */
package cn.nornerio.base.config.listener;

import cn.nornerio.core.common.EnvironmentHolder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent;
import org.springframework.boot.context.event.ApplicationFailedEvent;
import org.springframework.boot.context.event.ApplicationPreparedEvent;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.boot.context.event.ApplicationStartingEvent;
import org.springframework.boot.context.event.SpringApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * Boot事件监听器
 */
public class BootEventListener implements ApplicationListener<SpringApplicationEvent> {
    private Logger logger = LogManager.getLogger();

    private static BootEventListener instance;
    BootEventListener(){}


    public void onSpringApplicationEvent(SpringApplicationEvent event) {
        logger.debug(event);
        if (event instanceof ApplicationStartingEvent) {
            logger.debug("1");
        }else if (event instanceof ApplicationEnvironmentPreparedEvent){
            // The environment-prepared event comes before the context is built, so anything that
            // reads EnvironmentHolder earlier finds nothing set yet.
            ConfigurableEnvironment environment =((ApplicationEnvironmentPreparedEvent)event).getEnvironment();
            EnvironmentHolder.setEnvironment(environment);
            logger.debug("2");
        }else if(event instanceof ApplicationPreparedEvent){
            logger.debug("3");
        }else if(event instanceof ApplicationReadyEvent){
            logger.debug("4");
        }else if(event instanceof ApplicationFailedEvent){
            logger.debug("5");
        }
        logger.debug("8");
    }

    @Override
    public void onApplicationEvent(SpringApplicationEvent event) {
        this.onSpringApplicationEvent(event);
    }
}
