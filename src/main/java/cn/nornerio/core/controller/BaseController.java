/*
 * Base for web controllers that gives subclasses the current request's parameters and its parsed
 * body through RequestContext, and sends replies through WebUtils.
 */
package cn.nornerio.core.controller;

import cn.nornerio.base.context.RequestContext;
import cn.nornerio.common.annotation.KeepPublic;
import cn.nornerio.core.web.ResponseData;
import cn.nornerio.core.web.WebUtils;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@KeepPublic
public class BaseController {
    private static final Logger logger = LogManager.getLogger();

    public Map<String, Object> getParamMap() {
        return RequestContext.getCurrent().getParams();
    }

    public <T> T getParamObj(Class<T> modelClazz) {
        return RequestContext.getCurrent().parseBody(modelClazz);
    }

    /**
     * Hands the reply to WebUtils; CommonController.getT returns its new token this way.
     */
    public void render(ResponseData responseData) {
        WebUtils.renderResponseData(responseData);
    }
}
