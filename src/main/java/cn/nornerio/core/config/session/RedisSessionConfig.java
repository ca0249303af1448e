/*
 * Redis-backed session setup chosen when Redis is enabled: sessions expire after 7200 idle
 * seconds, Jedis connections come from a small pool, the cookie name follows the same fallback as
 * MapSessionConfig, and values are written through JsonJdkRedisSerializer.
 */
package cn.nornerio.core.config.session;

import cn.nornerio.common.annotation.KeepName;
import cn.nornerio.common.util.StringUtil;
import cn.nornerio.core.annotation.WebConfigAlias;
import cn.nornerio.core.common.ResourceUtils;
import cn.nornerio.core.config.session.serializer.JsonJdkRedisSerializer;

import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.session.data.redis.config.annotation.web.http.EnableRedisHttpSession;
import org.springframework.session.web.http.CookieHttpSessionStrategy;

import redis.clients.jedis.JedisPoolConfig;

//redis+Jedis实现session
@EnableRedisHttpSession(maxInactiveIntervalInSeconds = 30*60*4)
@WebConfigAlias
public class RedisSessionConfig{
	@Bean
	@KeepName//保留bean
	public JedisConnectionFactory connectionFactory() {
		JedisConnectionFactory connectionFactory = new JedisConnectionFactory();
		connectionFactory.setHostName(ResourceUtils.RedisConfig.getHost());
		connectionFactory.setPort(ResourceUtils.RedisConfig.getPort());
		connectionFactory.setDatabase(ResourceUtils.RedisConfig.getDatabase());
		connectionFactory.setTimeout(-1);
		JedisPoolConfig jedisPoolConfig = new JedisPoolConfig();
		// At most 10 connections are open, and all of them may sit idle. A max wait of -1 makes a
		// caller block until a connection frees up, and each borrowed connection is tested before
		// use.
		jedisPoolConfig.setMaxTotal(10);
		jedisPoolConfig.setMaxIdle(10);
		jedisPoolConfig.setMaxWaitMillis(-1);
		jedisPoolConfig.setTestOnBorrow(true);
		connectionFactory.setPoolConfig(jedisPoolConfig);
		return connectionFactory;
	}
	@Bean
	public CookieHttpSessionStrategy cookieSessionStrategy(){
		CookieHttpSessionStrategy cookieHttpSessionStrategy=new CookieHttpSessionStrategy();
		String mapSessionName = ResourceUtils.getMapSessionName();
		// A blank or missing name falls back to SESSION, the same rule MapSessionConfig applies.
		if(StringUtil.isBlank(mapSessionName)){
			mapSessionName="SESSION";
		}
		cookieHttpSessionStrategy.setCookieName(mapSessionName);
		return cookieHttpSessionStrategy;
	}
	/**
	 * Spring Session's Redis support looks up this bean name, so this serializer replaces its
	 * default for session values.
	 */
	@Bean("springSessionDefaultRedisSerializer")
	public RedisSerializer redisSerializer(){
		return new JsonJdkRedisSerializer();
	}
}
