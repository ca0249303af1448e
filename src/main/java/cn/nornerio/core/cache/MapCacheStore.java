/*
 * Keeps cache entries in one static ConcurrentHashMap shared by every caller in the JVM, with no
 * expiry and null keys handled as misses or failures.
 */
package cn.nornerio.core.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 本地缓存存储
 */
class MapCacheStore {
	/**
	 * Initial capacity 100 * 1024 = 102400; ConcurrentHashMap rejects null values, so put with a
	 * null value throws NullPointerException.
	 */
	private static Map<String, Object> store = new ConcurrentHashMap<>(100 * 1024);

	/**
	 * 获取
	 */
	public static Object get(String key) {
		if (key == null) {
			return null;
		}
		return store.get(key);
	}

	/**
	 * 设置
	 */
	public static boolean put(String key, Object value) {
		if (key == null) {
			return false;
		}
		store.put(key, value);
		return true;
	}

	/**
	 * 校验
	 */
	public static boolean contains(String key) {
		if (key == null) {
			return false;
		}
		return store.containsKey(key);
	}

	/**
	 * 删除
	 */
	public static boolean remove(String key) {
		if (key == null) {
			return false;
		}
		// True only when a mapping existed, since the map never holds null values.
		if (store.remove(key) != null) {
			return true;
		}
		return false;

	}
}
