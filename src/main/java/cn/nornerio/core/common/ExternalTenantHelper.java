/*
 * Decides once, when the class loads, whether an external tenant is configured. A non-empty
 * server.ExternalTenant.info value read through ResourceUtils turns the feature on and is kept as
 * the tenant info. Otherwise getTenantInfo calls ExceptionUtil.throwBaseRunTimeException with key
 * sys.ExternalTenantHelper.info.null.
 */
package cn.nornerio.core.common;

import cn.nornerio.common.util.ExceptionUtil;
import cn.nornerio.common.util.StringUtil;

public class ExternalTenantHelper {
    private static boolean enabled = false;

    private static String tenantInfo;

    public static boolean isEnabled() {
        return enabled;
    }

    public static String getTenantInfo() {
        if (StringUtil.isEmpty(tenantInfo)) {
            ExceptionUtil.throwBaseRunTimeException("sys.ExternalTenantHelper.info.null");
        }
        return tenantInfo;
    }

    static {
        // Loading this class initializes ResourceUtils, and the lookup reads EnvironmentHolder, so
        // the environment must already be stored.
        String tenantInfoTemp = ResourceUtils.getProperty("server.ExternalTenant.info");
        if (StringUtil.isNotEmpty(tenantInfoTemp)) {
            enabled = true;
            tenantInfo = tenantInfoTemp;
        }
    }
}
