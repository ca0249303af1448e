/*
 * Reacts to Spring Session lifecycle events. It adds created sessions to the shared SessionStore,
 * and for deleted, expired or destroyed sessions it records the logout and then removes the
 * session from the store. Logout recording reads the login type and user from session attributes.
 * It skips three listed login types, updates the login log row for that session, and drops the
 * matching LoginInfo entries from LoginCache. The static recordLogout overloads are also called by
 * the servlet SessionListener, so both session mechanisms share the same logout bookkeeping.
 */
package cn.nornerio.base.config.listener;

import cn.nornerio.base.config.security.cache.LoginCache;
import cn.nornerio.base.config.security.cache.LoginInfo;
import cn.nornerio.common.util.StringUtil;
import cn.nornerio.core.common.SpringContext;
import cn.nornerio.core.entity.User;
import cn.nornerio.core.service.LoginLogService;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationListener;
import org.springframework.session.ExpiringSession;
import org.springframework.session.events.AbstractSessionEvent;
import org.springframework.session.events.SessionCreatedEvent;
import org.springframework.session.events.SessionDeletedEvent;
import org.springframework.session.events.SessionDestroyedEvent;
import org.springframework.session.events.SessionExpiredEvent;

/**
 * Session事件监听器
 * 
 */
public class SessionEventListener implements ApplicationListener<AbstractSessionEvent> {

	private static final Logger logger = LogManager.getLogger();

	private SessionStore sessionStore;

	/**
	 * Fetches the singleton on first use rather than at construction.
	 */
	public SessionStore getSessionStore() {
		if(sessionStore == null)
		{
			sessionStore = SessionStore.getInstance();
		}
		return sessionStore;
	}

	SessionEventListener(){		
	}

	public void handleSessionEvent(AbstractSessionEvent event) {
		// The deleted and expired events are subtypes of the destroyed event, so all three take
		// the same path. Any other event type is ignored.
		if (event instanceof SessionCreatedEvent) {
			handleSessionCreated((SessionCreatedEvent) event);
		} else if (event instanceof SessionDeletedEvent) {
			handleSessionDestroyed((SessionDestroyedEvent) event);
		} else if (event instanceof SessionExpiredEvent) {
			handleSessionDestroyed((SessionDestroyedEvent) event);
		} else if (event instanceof SessionDestroyedEvent) {
			handleSessionDestroyed((SessionDestroyedEvent) event);
		}
	}

	private void handleSessionCreated(SessionCreatedEvent event) {
		logger.warn("Session2 " + event.getSessionId() + " created.");
		getSessionStore().putSession(event.getSession());
	}

	private void handleSessionDestroyed(SessionDestroyedEvent event) {
		logger.warn("Session2 " + event.getSessionId() + " destroyed.");
		ExpiringSession session = event.getSession();
		// The logout is recorded before removal, so store listeners run only after the login log
		// is updated.
		recordLogout(session);
		getSessionStore().removeSession(session);
	}

	/**
	 * 记录退出
	 *
	 * @param session
	 *            session
	 */
	public static void recordLogout(HttpSession session) {
		if (session == null) {
			return;
		}
		String loginType = (String) session
				.getAttribute("sys_loginType");
		// Sessions of these three login types return without any log update or cache change.
		if ("TENCENT".equals(loginType)
				|| "TENCENT_ESB".equals(loginType)
				|| "TENCENT_SSO".equals(loginType)) {
			return;
		}
		User user = (User) session.getAttribute("sys_userinfo");
		updateLogout(session.getId(), user);
	}

	/**
	 * 记录退出
	 *
	 * @param session
	 *            session
	 */
	public static void recordLogout(ExpiringSession session) {
		if (session == null) {
			return;
		}
		String loginType = (String) session
				.getAttribute("sys_loginType");
		if ("TENCENT".equals(loginType)
				|| "TENCENT_ESB".equals(loginType)
				|| "TENCENT_SSO".equals(loginType)) {
			return;
		}
		User user = (User) session.getAttribute("sys_userinfo");
		updateLogout(session.getId(), user);
	}

	/**
	 * Does nothing when the session carries no user. The cached logout type is used when present,
	 * otherwise "LOGOUT". Only login-log rows whose logout type is still null are updated.
	 */
	private static void updateLogout(String sessionId, User user) {
		if (user != null) {
			String id = user.getId();
			LoginLogService loginLogService = SpringContext
					.getBean(LoginLogService.class);

			String logoutType = LoginCache.getLogoutType(sessionId);
			if (StringUtil.isEmpty(logoutType)) {
				logoutType = "LOGOUT";
			}
			loginLogService.updateLogoutTypeBySessionIdAndLogoutTypeIsNull(id,
					sessionId, logoutType, new Date());

			List<LoginInfo> loginInfos = LoginCache.getLoginInfos(id);
			boolean removed = false;
			if (!loginInfos.isEmpty()) {
				Iterator<LoginInfo> iterator = loginInfos.iterator();
				// Removes every entry with this session ID, not just the first, and clears the
				// cached logout type each time one is found.
				while (iterator.hasNext()) {
					LoginInfo info = iterator.next();
					if (info.getSessionId().equals(sessionId)) {
						LoginCache.removeLogoutType(sessionId);
						iterator.remove();
						removed = true;
					}
				}
			}
			// The list is written back only when something was removed, which saves a cache write
			// when the session had no entry.
			if (removed) {
				LoginCache.setLoginInfos(id, loginInfos);
			}
		}
	}

	@Override
	public void onApplicationEvent(AbstractSessionEvent event) {
		this
		.handleSessionEvent(event);
		
	}

}
