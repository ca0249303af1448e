/*
 * Holds the Spring ConfigurableEnvironment in a static field and answers property lookups from it
 * for the rest of the code, including ResourceUtils.getProperty. setEnvironment must run before
 * any getProperty call, because lookups read the stored field directly. Storing the environment
 * also decides whether the boot-admin settings are on. When they are, it copies derived admin URLs
 * into JVM system properties.
 */
package cn.nornerio.core.common;

import cn.nornerio.common.util.StringUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.core.env.ConfigurableEnvironment;

public class EnvironmentHolder {

    private static Logger logger = LogManager.getLogger();

    /**
     * 环境变量保存
     */
    private static ConfigurableEnvironment environment;

    public static ConfigurableEnvironment getEnvironment() {
        return environment;
    }

    public static void setEnvironment(ConfigurableEnvironment environment) {
        EnvironmentHolder.environment = environment;
        // Runs on every set, so a later call re-reads the flag and may rewrite the system
        // properties.
        configureBootAdmin();
    }

    private static void placeholder() {

    }

    /**
     * Written only by configureBootAdmin, so it stays false until setEnvironment has run.
     */
    private static boolean bootAdminEnabled = false;

    private static void configureBootAdmin() {
        String adminEnabled = environment.getProperty("nornerio.spring.boot.admin.enable");
        bootAdminEnabled = Boolean.parseBoolean(adminEnabled);
        // An unset flag, or any value other than true ignoring case, leaves the flag false and
        // sets no system properties.
        if (!bootAdminEnabled) {
            return;
        }
        String adminUrl = environment.getProperty("spring.boot.admin.url");
        String clientUrl = null;
        // The admin context path and URL are derived from the nornerio URL only when
        // spring.boot.admin.url is blank. For example, base X gives X/admin. A configured value is
        // left alone.
        if (StringUtil.isBlank(adminUrl)) {
            clientUrl = environment.getProperty("nornerio.spring.boot.admin.url");
            setSystemProperty("spring.boot.admin.context-path", "/admin");
            setSystemProperty("spring.boot.admin.url", clientUrl+"/admin");
        }
        String clientServiceUrl = environment.getProperty("spring.boot.admin.client.service-url");
        if (StringUtil.isBlank(clientServiceUrl)) {
            setSystemProperty("spring.boot.admin.client.service-url", environment.getProperty("nornerio.spring.boot.admin.client.url"));
        }
    }

    public static boolean isBootAdminEnabled() {
        return bootAdminEnabled;
    }

    /**
     * System.setProperty rejects a null key or value, so callers must pass non-null strings.
     */
    public static void setSystemProperty(String key, String value) {
        System.setProperty(key, value);
    }

    public static String getProperty(String prop) {
        return environment.getProperty(prop);
    }

}
