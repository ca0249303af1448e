package cn.nornerio.base.config.security.cache;

import cn.nornerio.common.util.StringUtil;
import cn.nornerio.core.cache.CacheManager;
import cn.nornerio.core.constants.LoginLogStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * 登录缓存: the active logins of each user and the forced-logout reason of each session.
 * <p>
 * Entries go through CacheManager, so they are shared between nodes when Redis is configured.
 * They carry CacheManager's default expiry (Redis only), so markers of sessions that vanished
 * without a logout event do not stay forever.
 */
public class LoginCache {

    /**
     * 用户登录列表的键前缀, key: userId
     */
    private static final String LOGIN_INFOS_PREFIX = "fly_login_infos_";

    /**
     * 登出类型的键前缀, key: sessionId
     */
    private static final String LOGOUT_TYPE_PREFIX = "fly_logout_type_";

    private LoginCache() {
    }

    /**
     * 获取会话的登出类型, or null when the session was not forced out.
     */
    public static String getLogoutType(String sessionId) {
        if (StringUtil.isEmpty(sessionId)) {
            return null;
        }
        Object value = CacheManager.get(LOGOUT_TYPE_PREFIX, sessionId);
        return value instanceof String ? (String) value : null;
    }

    /**
     * 设置会话的登出类型, e.g. LoginLogStatus.LOGOUT_TYPE_ADMIN_KICKOUT. An empty type removes it.
     */
    public static void setLogoutType(String sessionId, String logoutType) {
        if (StringUtil.isEmpty(sessionId)) {
            return;
        }
        if (StringUtil.isEmpty(logoutType)) {
            removeLogoutType(sessionId);
            return;
        }
        CacheManager.put(LOGOUT_TYPE_PREFIX, sessionId, logoutType);
    }

    /**
     * 删除会话的登出类型
     */
    public static void removeLogoutType(String sessionId) {
        if (StringUtil.isEmpty(sessionId)) {
            return;
        }
        CacheManager.remove(LOGOUT_TYPE_PREFIX, sessionId);
    }

    /**
     * 获取用户的登录列表. Never null; the list is a copy, write changes back with setLoginInfos.
     */
    @SuppressWarnings("unchecked")
    public static List<LoginInfo> getLoginInfos(String userId) {
        List<LoginInfo> infos = new ArrayList<>();
        if (StringUtil.isEmpty(userId)) {
            return infos;
        }
        Object value = CacheManager.get(LOGIN_INFOS_PREFIX, userId);
        if (value instanceof List) {
            infos.addAll((List<LoginInfo>) value);
        }
        return infos;
    }

    /**
     * 保存用户的登录列表. An empty list removes the entry.
     */
    public static void setLoginInfos(String userId, List<LoginInfo> infos) {
        if (StringUtil.isEmpty(userId)) {
            return;
        }
        if (infos == null || infos.isEmpty()) {
            CacheManager.remove(LOGIN_INFOS_PREFIX, userId);
            return;
        }
        CacheManager.put(LOGIN_INFOS_PREFIX, userId, new ArrayList<>(infos));
    }

    /**
     * 添加登录信息. Earlier logins of the same user from the same device type in other sessions
     * are marked OTHER_LOGIN; they stay in the list until their session ends, when
     * SessionEventListener drops them together with the mark. Logins without user or session id
     * are not kept.
     */
    public static void addLoginInfo(LoginInfo info) {
        if (info == null || StringUtil.isEmpty(info.getUserId()) || StringUtil.isEmpty(info.getSessionId())) {
            return;
        }
        // Serialises the read-modify-write on this node; Redis itself gives no lock across nodes.
        synchronized (LoginCache.class) {
            List<LoginInfo> infos = getLoginInfos(info.getUserId());
            Iterator<LoginInfo> iterator = infos.iterator();
            while (iterator.hasNext()) {
                LoginInfo old = iterator.next();
                if (info.getSessionId().equals(old.getSessionId())) {
                    // A new login in the same session replaces the old entry.
                    iterator.remove();
                } else if (Objects.equals(info.getLoginDevice(), old.getLoginDevice())) {
                    setLogoutType(old.getSessionId(), LoginLogStatus.LOGOUT_TYPE_OTHER_LOGIN);
                }
            }
            infos.add(info);
            setLoginInfos(info.getUserId(), infos);
        }
    }
}
