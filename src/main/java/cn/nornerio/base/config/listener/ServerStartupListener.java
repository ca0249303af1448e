/*
 * Servlet-context listener that boots the application's own startup sequence. It binds
 * SpringContext to the servlet context, initializes WebConfig, calls contextInitialized on every
 * SpringContextListener bean, and logs locale details. These steps run in that order because the
 * bean lookup needs SpringContext to be initialized first. The locale step also sets the JVM-wide
 * default locale to simplified Chinese, which affects later locale-dependent formatting in the
 * whole process.
 */
package cn.nornerio.base.config.listener;

import cn.nornerio.core.common.SpringContext;
import cn.nornerio.core.listener.SpringContextListener;
import cn.nornerio.core.listener.WebConfig;

import java.time.Instant;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServerStartupListener implements ServletContextListener {

	private static final Logger logger = LogManager.getLogger();

	private static boolean started = false;

	@Override
	public void contextInitialized(ServletContextEvent event) {
		logger.info("serverStarting ：" + Instant.now());
		SpringContext.init(event.getServletContext());
		WebConfig.init();
		this.initSpringListeners();
		this.logLocaleInfo();
		logger.info("serverStarted ：" + new Date());
		started = true;
	}

	private void initSpringListeners() {
		// Map keys are bean names and are ignored. Each listener is called once, in the map's
		// iteration order.
		Map<String, SpringContextListener> listeners = SpringContext.getBeansOfType(SpringContextListener.class);
		listeners.forEach((k, v) -> v.contextInitialized());
	}

	/**
	 * Each block has its own catch, so a failed currency lookup for the old default still lets the
	 * new default be set. Failures are logged, not thrown.
	 */
	private void logLocaleInfo() {
		try {
			Locale aDefault = Locale.getDefault();
			logger.trace("serverStarted---" + "Locale.getDefault() ：" + aDefault + "--" + aDefault.getCountry() + "--" + aDefault.getLanguage() + "--");
			// Throws when the default locale has no country, such as a language-only locale, and
			// then only a warning is logged.
			Currency instance = Currency.getInstance(aDefault);
			logger.trace("serverStarted---" + "Currency.getInstance(aDefault) ：" + instance);
			String symbol = instance.getSymbol();
			logger.trace("serverStarted---" + "Currency.getInstance(aDefault).getSymbol() ：" + symbol);
		} catch (Exception e) {
			logger.warn("serverStarted---" + "Currency.getInstance(aDefault).getSymbol()----error ：" + e.getMessage());
		}

		try {
			// Changes the default for the whole JVM, not just for this listener.
			Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
			Locale aDefault = Locale.getDefault();
			logger.trace("serverStarted---" + "Locale.getDefault() ：" + aDefault + "--" + aDefault.getCountry() + "--" + aDefault.getLanguage() + "--");
			Currency instance = Currency.getInstance(aDefault);
			logger.trace("serverStarted---" + "Currency.getInstance(aDefault) ：" + instance);
			String symbol = instance.getSymbol();
			logger.trace("serverStarted---" + "Currency.getInstance(aDefault).getSymbol() ：" + symbol);
		} catch (Exception e) {
			logger.error("serverStarted---" + "Currency.getInstance(aDefault).getSymbol()----error ：" + e.getMessage());
		}

	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		// no-op
	}

}
