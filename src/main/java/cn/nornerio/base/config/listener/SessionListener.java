/*
 * Servlet listener for the session lifecycle and ID changes that mirrors each change into
 * SessionRegistryService. The servlet container creates it, not Spring, so contextInitialized
 * injects sessionRegistryService by type from the web application context. Session callbacks need
 * that service, so they rely on contextInitialized having run first. On destroy it records the
 * logout through SessionEventListener before the session leaves the registry.
 */
package cn.nornerio.base.config.listener;

import cn.nornerio.core.service.SessionRegistryService;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionIdListener;
import javax.servlet.http.HttpSessionListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 *会话监听器
 */
public class SessionListener implements ServletContextListener, HttpSessionIdListener, HttpSessionListener {

    private final static Logger logger = LogManager.getLogger();

    @Autowired
    SessionRegistryService sessionRegistryService;

    @Override
    public void sessionCreated(HttpSessionEvent event) {
        logger.debug("Session " + event.getSession().getId() + " created.");
        sessionRegistryService.addSession(event.getSession());
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent event) {
        HttpSession session = event.getSession();
        logger.debug("Session " + session.getId() + " destroyed.");
        SessionEventListener.recordLogout(session);
        sessionRegistryService.removeSession(session);
    }

    @Override
    public void sessionIdChanged(HttpSessionEvent event, String oldSessionId) {
        logger.debug("Session ID " + oldSessionId + " changed to " + event.getSession().getId());
        // Passes the old ID so the registry can move the entry from that key to the new one.
        sessionRegistryService.updateSessionId(event.getSession(), oldSessionId);
    }

    @Override
    public void contextInitialized(ServletContextEvent event) {
        WebApplicationContext webApplicationContext =
                WebApplicationContextUtils.getRequiredWebApplicationContext(event.getServletContext());
        AutowireCapableBeanFactory factory = webApplicationContext.getAutowireCapableBeanFactory();
        // Dependency checking is on, so a missing SessionRegistryService bean fails here instead
        // of at the first session event.
        factory.autowireBeanProperties(this, AutowireCapableBeanFactory.AUTOWIRE_BY_TYPE, true);
        factory.initializeBean(this, "sessionListener");
        logger.info("Session listener initialized in Spring application context." + webApplicationContext);
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        // NOP
    }

}
