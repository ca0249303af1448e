/*
 * Test controller actions that let a test put a session into a chosen state and read it back.
 * login logs the account in without a password check, echo returns the marker parameter, and
 * authenticated reports the Shiro subject's state as the string "true" or "false". A test calls
 * login first; the other two actions then read the session that login set up.
 */
package cn.nornerio.libtest.controller;

import cn.nornerio.base.config.security.shiro.helper.ShiroHelper;
import cn.nornerio.base.util.IdGenerator;
import cn.nornerio.core.annotation.WebController;
import cn.nornerio.core.controller.BaseController;
import cn.nornerio.core.service.BaseUserService;
import cn.nornerio.core.web.ResponseData;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * An application controller of the library tests: /api/libtest/libtest!...
 */
@WebController
public class LibtestController extends BaseController {
    private static final Logger logger = LogManager.getLogger();

    @Autowired
    private BaseUserService baseUserService;

    /**
     * Logs the session in as the given account; with a "shiro" password the Shiro subject logs in
     * first.
     */
    public void login() {
        Map<String, Object> params = getParamMap();
        String account = (String) params.get("account");
        logger.info("libtest login {}", account);
        if (params.get("shiro") != null) {
            // The value of the "shiro" parameter is used as the password of the Shiro token, so
            // the Shiro subject is authenticated as well as the application session.
            ShiroHelper.login(new UsernamePasswordToken(account, (String) params.get("shiro")));
        }
        // A fresh id is generated for each call, and the login type recorded is "LIBTEST".
        baseUserService.autoLoginWithAccount(IdGenerator.nextId(), account, "LIBTEST");
        render(new ResponseData(account));
    }

    public void echo() {
        logger.info("libtest echo {}", getParamMap().get("marker"));
        render(new ResponseData(getParamMap().get("marker")));
    }

    public void authenticated() {
        render(new ResponseData(String.valueOf(ShiroHelper.isAuthenticated())));
    }
}
