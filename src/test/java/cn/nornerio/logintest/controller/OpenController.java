package cn.nornerio.logintest.controller;

import cn.nornerio.core.annotation.WebController;
import cn.nornerio.core.controller.BaseController;
import cn.nornerio.core.web.ResponseData;

/**
 * Paths freed from the login gate by LoginTestNoAuthListener: ping by the prefix "open!p*", who
 * by "#/api/logintest/open!who"; other stays behind the gate.
 */
@WebController("logintestOpenController")
public class OpenController extends BaseController {

    public void ping() {
        render(new ResponseData("ping"));
    }

    public void who() {
        render(new ResponseData("who"));
    }

    public void other() {
        render(new ResponseData("other"));
    }
}
