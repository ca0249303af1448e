/*
 * Defines string codes for login log records: how a user signed in, why a session ended, and
 * whether the attempt succeeded. The LOGIN_TYPE, LOGOUT_TYPE and LOGIN_STATUS prefixes group them,
 * and the values are plain upper-case words.
 */
package cn.nornerio.core.constants;

import cn.nornerio.common.annotation.KeepPublic;

/**
 * 登录信息记录状态
 */
@KeepPublic
public interface LoginLogStatus {

    String LOGIN_TYPE_LOGIN = "LOGIN";

    String LOGIN_TYPE_CAS_LOGIN = "CAS_LOGIN";

    String LOGIN_TYPE_WEBSURE = "WEBSURE";

    String LOGIN_TYPE_TENCENT = "TENCENT";

    String LOGIN_TYPE_TENCENT_ESB = "TENCENT_ESB";

    String LOGIN_TYPE_TENCENT_SSO = "TENCENT_SSO";

    String LOGOUT_TYPE_LOGOUT = "LOGOUT";

    String LOGOUT_TYPE_CAS_LOGOUT = "CAS_LOGOUT";

    String LOGOUT_TYPE_OTHER_LOGIN = "OTHER_LOGIN";

    String LOGOUT_TYPE_ADMIN_KICKOUT = "ADMIN_KICKOUT";

    String LOGOUT_TYPE_SESSION_OUT = "SESSION_OUT";

    String LOGIN_STATUS_SUCCESS = "SUCCESS";

    String LOGIN_STATUS_FAIL = "FAIL";

}
