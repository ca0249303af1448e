/*
 * Service for LoginLog records that adds a lookup and a logout update for a session's entries
 * whose logoutType is still null.
 */
package cn.nornerio.core.service;

import cn.nornerio.core.entity.LoginLog;

import java.util.Date;

import org.springframework.validation.annotation.Validated;

@Validated
public interface LoginLogService extends BaseService<LoginLog> {

    LoginLog findBySessionIdAndLogoutTypeIsNull(String sessionId);

    void updateLogoutTypeBySessionIdAndLogoutTypeIsNull(String userId, String sessionId, String logoutType, Date logoutDate);
}
