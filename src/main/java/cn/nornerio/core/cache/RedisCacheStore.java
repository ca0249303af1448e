/*
 * Wraps Spring's Redis templates for the cache layer, fetching the StringRedisTemplate and
 * RedisTemplate beans from SpringContext on first use and keeping them in static fields.
 * CacheManager and LocalCacheManager call delete2, setWithTtl, get2 and hasKey2, all through the
 * object template.
 */
package cn.nornerio.core.cache;

import cn.nornerio.common.util.JsonUtil;
import cn.nornerio.core.common.SpringContext;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.util.CollectionUtils;

/**
 * Redis缓存存储
 */
class RedisCacheStore {
	/**
	 * 日志获取
	 */
	protected static Logger log = LogManager.getLogger();
	private static StringRedisTemplate stringTemplate;
	private static RedisTemplate<String, Object> redisTemplate;

	/**
	 * Looked up from SpringContext on the first call and reused afterwards.
	 */
	private static StringRedisTemplate getStringTemplate() {
		if (stringTemplate == null) {
			stringTemplate = SpringContext.getBean(StringRedisTemplate.class);
		}
		return stringTemplate;
	}

	private static RedisTemplate<String, Object> getRedisTemplate() {
		if (redisTemplate == null) {
			redisTemplate = SpringContext.getBean(RedisTemplate.class);
		}
		return redisTemplate;
	}

	public static boolean delete2(String... keyArr) {
		// Null or empty input deletes nothing; the method returns true in every case, not whether
		// Redis removed anything.
		if (keyArr != null && keyArr.length > 0) {
			if (keyArr.length == 1) {
				// A single key uses the one-key delete; several keys go as a list so they are
				// removed in one call.
				getRedisTemplate().delete(keyArr[0]);
			} else {
				getRedisTemplate().delete(CollectionUtils.arrayToList(keyArr));
			}
		}
		return true;
	}

	/**
	 * key: key value：缓存内容 timeoutSeconds：过期时间，以秒为单位
	 */
	public static void setWithTtl(String key, Object value, int timeoutSeconds) {
		// Only exactly -1 means no expiry; any other value is passed on as a timeout in seconds.
		if (timeoutSeconds == CacheManager.NO_EXPIRE_TTL) {
			set2(key, value);
		} else {
			getRedisTemplate().opsForValue().set(key, value, timeoutSeconds, TimeUnit.SECONDS);
		}

	}

	// set, 2代表redisTemplate
	private static void set2(String key, Object value) {
		// A plain Redis SET with no expiry, which also clears any TTL the key had before.
		getRedisTemplate().opsForValue().set(key, value);
	}

	/**
	 * 不带锁获取
	 */
	private static String getString(String key) {
		return getStringTemplate().boundValueOps(key).get();
	}

	/**
	 * 不带锁获取
	 */
	public static Object get2(String key) {
		// Read through the object template, so the stored value comes back decoded by that
		// template's value serializer.
		return getRedisTemplate().boundValueOps(key).get();
	}

	/**
	 * 不带锁获取
	 */
	private static <T> T getAs(String key, Class<T> tClass) {
		return (T) getRedisTemplate().boundValueOps(key).get();
	}

	/**
	 * 不带锁获取
	 */
	private static <T> T getJsonObject(String key, Class<T> tClass) {
		return JsonUtil.getObjectByJson(getStringTemplate().boundValueOps(key).get(), tClass);
	}

	/**
	 * 递减缓存
	 */
	private static double decrement(String key, double slot) {

		return getRedisTemplate().opsForValue().increment(key, -slot);
	}

	private static double increment2(String key, double slot) {
		return getRedisTemplate().opsForValue().increment(key, slot);
	}

	private static Set<String> keys2(String pattern) {
		return getRedisTemplate().keys(pattern);
	}

	/**
	 * 判断key是否存在
	 */
	public static boolean hasKey2(String key) {
		return getRedisTemplate().hasKey(key);
	}

}
