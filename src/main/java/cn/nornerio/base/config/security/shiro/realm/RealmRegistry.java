/*
 * Static lookup from a realm name to a realm class name; only "ldap" is registered, and
 * getRealmClass returns null for any other name. The two public constants are not entered in the
 * map.
 */
package cn.nornerio.base.config.security.shiro.realm;

import java.util.HashMap;
import java.util.Map;

/**
 * SecurityManager的realm注册表类
 *
 */
public class RealmRegistry {

    public static final String USER_REALM = "cn.nornerio.core.security.shiro.realm.UserRealm";
    public static final String BASE_REALM = "cn.nornerio.core.security.shiro.realm.BaseRealm";

    private static Map<String, String> realmClasses = new HashMap<>();

    static {
        realmClasses.put("ldap", "cn.nornerio.core.security.shiro.realm.TestRealm");
    }

    public static String getRealmClass(String realmName) {
        return realmClasses.get(realmName);
    }
}
