package cn.nornerio.redistest.controller;

import cn.nornerio.core.annotation.WebController;
import cn.nornerio.core.controller.BaseController;
import cn.nornerio.core.service.BaseUserService;
import cn.nornerio.core.web.ResponseData;
import cn.nornerio.core.web.WebUtils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Test calls under /api/redistest/redisTest!…: the login goes through the app's own
 * BaseUserService.authenticate.
 */
@WebController
public class RedisTestController extends BaseController {

    @Autowired
    private BaseUserService baseUserService;

    public void login() {
        HttpServletRequest request = WebUtils.getRequest();
        baseUserService.authenticate(request.getParameter("account"), request.getParameter("password"));
        render(new ResponseData(request.getSession().getId()));
    }

    public void me() {
        render(new ResponseData(WebUtils.getLoginUser().getAccount()));
    }

    /** Sets the session's idle time in seconds, as HttpSession.setMaxInactiveInterval does. */
    public void idle() {
        HttpServletRequest request = WebUtils.getRequest();
        request.getSession().setMaxInactiveInterval(Integer.parseInt(request.getParameter("seconds")));
        render(new ResponseData(request.getSession().getId()));
    }

    /** Puts a value that is not Serializable into the session. */
    public void plain() {
        WebUtils.getRequest().getSession().setAttribute("redistest_plain", new Object());
        render(new ResponseData("put"));
    }
}
