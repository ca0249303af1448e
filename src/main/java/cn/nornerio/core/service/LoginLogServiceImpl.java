/*
 * Spring service for LoginLog. The two session methods delegate directly to loginLogRepository.
 * Inherited operations such as save go through the repository BaseServiceImpl resolves, because
 * getCurrRepository is not overridden. BaseUserServiceImpl saves each login attempt through this
 * service.
 */
package cn.nornerio.core.service;

import cn.nornerio.core.entity.LoginLog;
import cn.nornerio.core.repository.LoginLogRepository;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LoginLogServiceImpl extends BaseServiceImpl<LoginLog> implements LoginLogService {
    private static final Logger logger = LogManager.getLogger();
    @Autowired
    LoginLogRepository loginLogRepository;

    @Override
    public LoginLog findBySessionIdAndLogoutTypeIsNull(String sessionId) {
        return loginLogRepository.findBySessionIdAndLogoutTypeIsNull(sessionId);
    }

    @Override
    public void updateLogoutTypeBySessionIdAndLogoutTypeIsNull(String userId, String sessionId, String logoutType, Date logoutDate) {
        loginLogRepository.updateLogoutTypeBySessionIdAndLogoutTypeIsNull(userId, sessionId, logoutType, logoutDate);
    }

}
