/*
 * Web controller whose two actions call the Dubbo references held by DubbotestRemoteClient. Each
 * renders the call's result wrapped in ResponseData. The tests reach them as dubbotestRemote!greet
 * and dubbotestRemote!missing under /api/dubbotest.
 */
package cn.nornerio.dubbotest.controller;

import cn.nornerio.core.annotation.WebController;
import cn.nornerio.core.controller.BaseController;
import cn.nornerio.core.web.ResponseData;
import cn.nornerio.dubbotest.service.DubbotestRemoteClient;

import org.springframework.beans.factory.annotation.Autowired;

@WebController
public class DubbotestRemoteController extends BaseController {
    @Autowired
    private DubbotestRemoteClient client;

    public void greet() {
        // If the remote call throws, render is never reached.
        render(new ResponseData(client.getGreeting().greet("dubbotest")));
    }

    public void missing() {
        render(new ResponseData(client.getMissing().ping()));
    }
}
