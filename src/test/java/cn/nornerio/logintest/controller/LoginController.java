/*
 * Serves two actions of a test application. login reads account and password from the request
 * parameters, lets the user service authenticate them and renders the user it returns. me collects
 * the logged-in user's id, account, password, role and login type into a map and renders it.
 */
package cn.nornerio.logintest.controller;

import cn.nornerio.core.annotation.WebController;
import cn.nornerio.core.controller.BaseController;
import cn.nornerio.core.entity.User;
import cn.nornerio.core.service.BaseUserService;
import cn.nornerio.core.web.ResponseData;
import cn.nornerio.core.web.WebUtils;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * An application's login controller: /api/logintest/login!login takes account and password,
 * /api/logintest/login!me answers who is logged in (behind the login gate).
 */
@WebController("logintestLoginController")
public class LoginController extends BaseController {

    @Autowired
    private BaseUserService userService;

    public void login() {
        Map<String, Object> params = getParamMap();
        // Both parameters are cast to String, so a non-string value under either key throws
        // ClassCastException before authentication.
        User user = userService.authenticate((String) params.get("account"), (String) params.get("password"));
        render(new ResponseData(user));
    }

    public void me() {
        Map<String, Object> me = new HashMap<>();
        User user = WebUtils.getLoginUser();
        me.put("id", user.getId());
        me.put("account", user.getAccount());
        me.put("password", user.getPassword());
        me.put("role", WebUtils.getLoginUserRole());
        me.put("loginType", WebUtils.getLoginType());
        render(new ResponseData(me));
    }
}
