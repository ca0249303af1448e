/*
 * Routes static cache reads and writes either to the in-process MapCacheStore or to Redis, chosen
 * once when the class loads from the Redis config flag. Each call first joins prefix and key into
 * one store key, then branches on localMode. In Redis mode the three-argument put gives keys
 * starting with NO_EXPIRE_KEY_PREFIX no expiry and all others DEFAULT_TTL; the local map ignores
 * TTLs.
 */
package cn.nornerio.core.cache;

import cn.nornerio.common.annotation.KeepPublic;
import cn.nornerio.core.common.ResourceUtils;

/**
 * 缓存管理类
 */
@KeepPublic
public class CacheManager {

    /**
     * Set only by the static initializer; once true, every call goes to MapCacheStore for the life
     * of the class.
     */
    private static boolean localMode = false;
    /**
     * 如果以noEXPR作为key的前缀，不会出现过期时间
     */
    public final static String NO_EXPIRE_KEY_PREFIX = "_noEXPR_";
    /**
     * 不过期缓存的时长
     */
    final static int NO_EXPIRE_TTL = -1;
    /**
     * 默认过期时间
     */
    private static final int DEFAULT_TTL = CacheManager.SHORT_TTL + 600;
    /**
     * 2小时
     */
    private static final int SHORT_TTL = 60 * 60 * 2;
    /**
     * 1天
     */
    private static final int LONG_TTL = 60 * 60 * 24;

    static {
        // Read once at class load, so a later change to the Redis setting does not switch modes.
        if (!ResourceUtils.RedisConfig.isEnabled()) {
            localMode = true;
        }
    }

    /**
     * 获取
     */
    public static Object get(String prefix, String key) {
        // The prefix is joined before lookup, so ("user:", "42") and ("user:4", "2") reach the
        // same entry.
        key = prefix + key;
        if (localMode) {
            return MapCacheStore.get(key);
        }
        return RedisCacheStore.get2(key);
    }

    /**
     * 设置
     */
    public static void put(String prefix, String key, Object value) {
        key = prefix + key;
        if (localMode) {
            MapCacheStore.put(key, value);
            return;
        }
        // The test runs on the joined key, so the marker counts only at its very start, normally
        // as the beginning of the prefix.
        if (key.startsWith(NO_EXPIRE_KEY_PREFIX)) {
            // NO_EXPIRE_TTL makes RedisCacheStore store the value with a plain set and no expiry.
            RedisCacheStore.setWithTtl(key, value, NO_EXPIRE_TTL);
        } else {
            // DEFAULT_TTL is SHORT_TTL 7200 plus 600, so ordinary keys expire after 7800 seconds.
            RedisCacheStore.setWithTtl(key, value, DEFAULT_TTL);
        }
    }

    /**
     * 设置缓存，指定过期时间(秒)
     */
    public static void put(String prefix, String key, Object value, int ttl) {
        key = prefix + key;
        // The ttl is dropped in local mode, so the entry stays until removed.
        if (localMode) {
            MapCacheStore.put(key, value);
            return;
        }
        // The ttl is in seconds; passing NO_EXPIRE_TTL here also stores without expiry, since
        // RedisCacheStore checks for it.
        RedisCacheStore.setWithTtl(key, value, ttl);
    }

    /**
     * 校验
     */
    public static boolean contains(String prefix, String key) {
        key = prefix + key;
        if (localMode) {
            return MapCacheStore.contains(key);
        }
        return RedisCacheStore.hasKey2(key);
    }

    /**
     * 删除
     */
    public static void remove(String prefix, String key) {
        key = prefix + key;
        if (localMode) {
            MapCacheStore.remove(key);
            return;
        }
        RedisCacheStore.delete2(key);
    }

}
