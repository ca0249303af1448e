/*
 * In-memory session setup used when Redis is disabled: it enables Spring's HTTP session support,
 * backs it with a MapSessionRepository and names the session cookie from settings.
 */
package cn.nornerio.core.config.session;

import cn.nornerio.common.annotation.KeepName;
import cn.nornerio.common.util.StringUtil;
import cn.nornerio.core.annotation.WebConfigAlias;
import cn.nornerio.core.common.ResourceUtils;

import org.springframework.context.annotation.Bean;
import org.springframework.session.MapSessionRepository;
import org.springframework.session.SessionRepository;
import org.springframework.session.config.annotation.web.http.EnableSpringHttpSession;
import org.springframework.session.web.http.CookieHttpSessionStrategy;

@EnableSpringHttpSession
@WebConfigAlias
public class MapSessionConfig {
	@Bean
	@KeepName//保留bean
	public SessionRepository sessionRepository() {
		MapSessionRepository mapSessionRepository=new MapSessionRepository();
		// 30*60*4 = 7200 seconds, two hours of inactivity, the same timeout RedisSessionConfig
		// uses.
		mapSessionRepository.setDefaultMaxInactiveInterval(30*60*4);
		return mapSessionRepository;
	}
	@Bean
	public CookieHttpSessionStrategy cookieSessionStrategy(){
		CookieHttpSessionStrategy cookieHttpSessionStrategy=new CookieHttpSessionStrategy();
		String mapSessionName = ResourceUtils.getMapSessionName();
		// A null, empty or whitespace-only name falls back to SESSION, so the cookie always has a
		// name.
		if(StringUtil.isBlank(mapSessionName)){
			mapSessionName="SESSION";
		}
		cookieHttpSessionStrategy.setCookieName(mapSessionName);
		return cookieHttpSessionStrategy;
	}
}
