package cn.nornerio.webtest.controller;

import cn.nornerio.base.context.RequestContext;
import cn.nornerio.common.exception.BaseRunTimeException;
import cn.nornerio.core.annotation.WebController;
import cn.nornerio.core.controller.BaseController;
import cn.nornerio.core.entity.User;
import cn.nornerio.core.service.BaseUserService;
import cn.nornerio.core.web.ResponseData;
import cn.nornerio.core.web.WebUtils;
import cn.nornerio.webtest.service.WebtestRemote;
import cn.nornerio.webtest.service.WebtestService;

import com.alibaba.dubbo.config.annotation.Reference;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.ThreadContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindException;

/**
 * Served at /api/webtest/webtest!{method}.
 */
@WebController
public class WebtestController extends BaseController {

    @Autowired
    private WebtestService webtestService;

    @Autowired
    private BaseUserService baseUserService;

    @Reference(check = false)
    private WebtestRemote webtestRemote;

    /** Answers the parameter map, the base parameters and the trace id of the log context. */
    public void params() {
        Map<String, Object> answer = new HashMap<>();
        answer.put("params", getParamMap());
        answer.put("base", RequestContext.getCurrent().getFlyBaseParams());
        answer.put("traceId", ThreadContext.get("id"));
        render(new ResponseData(answer));
    }

    public void bind() {
        render(new ResponseData(getParamObj(WebtestForm.class)));
    }

    /** Logs the account of the parameters in during this request, then looks it up once. */
    public void login() {
        Map<String, Object> params = getParamMap();
        baseUserService.autoLoginWithAccount((String) params.get("id"), (String) params.get("account"), "webtest");
        webtestService.lookup((String) params.get("account"));
        render(new ResponseData(true));
    }

    /** Dates the issue of the token back by ms milliseconds, as if it had been issued then. */
    public void ageToken() {
        Map<String, Object> params = getParamMap();
        WebUtils.setSessionAttribute("t_" + params.get("token"), System.currentTimeMillis() - Long.parseLong((String) params.get("ms")));
        render(new ResponseData(true));
    }

    /** Puts a user without a company into the session: later requests fail in WebLogFilter. */
    public void loginWithoutCorp() {
        User user = new User();
        user.setAccount((String) getParamMap().get("account"));
        WebUtils.setLoginUser(user);
        render(new ResponseData(true));
    }

    private void hidden() {
        render(new ResponseData(true));
    }

    public void lookup() {
        webtestService.lookup((String) getParamMap().get("account"));
        render(new ResponseData(true));
    }

    /** Throws the exception named by the parameter kind. */
    public void fail() throws Exception {
        String kind = (String) getParamMap().get("kind");
        switch (kind) {
            case "code":
                throw new BaseRunTimeException("sys.db.update.change", new String[] {"webtest"});
            case "unknownCode":
                throw new BaseRunTimeException("webtest.no.such.code", new String[] {"a1"});
            case "bind":
                BindException bind = new BindException(new WebtestForm(), "form");
                bind.rejectValue("name", "NotBlank", "名称不能为空");
                throw bind;
            case "constraint":
                baseUserService.authenticate("", "");
                break;
            case "sql":
                webtestService.runSql("select no_such_column from no_such_table");
                break;
            case "remote":
                webtestRemote.call();
                break;
            default:
                throw new IllegalStateException("webtest failure");
        }
    }
}
