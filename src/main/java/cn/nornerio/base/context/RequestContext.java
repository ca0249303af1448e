/*
 * Holds per-thread request state. bind creates a fresh context for the current thread from the
 * request, its session and the response, and unbind removes it. getCurrent returns the thread's
 * context, creating an empty one when none was bound. Parameters, the flyBase sub-map, page info,
 * the parsed body and RequestInfo are built from the request on first use and cached for the rest
 * of that request.
 */
package cn.nornerio.base.context;

import cn.nornerio.common.util.JsonUtil;
import cn.nornerio.core.web.PageInfo;
import cn.nornerio.core.web.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.collections4.MapUtils;

/**
 * 服务器上下文资源信息
 */
public class RequestContext {

    /**
     * withInitial means getCurrent never returns null, but on an unbound thread the request is
     * null and the lazy getters pass that null on to WebUtils.
     */
    private static ThreadLocal<RequestContext> local = ThreadLocal.withInitial(RequestContext::new);
    private HttpServletRequest request;
    private HttpServletResponse response;

    private HttpSession session;
    private PageInfo pageInfo;
    private Map<String, Object> flyBaseParams;
    private Map<String, Object> params;
    private Object bodyObject;

    private Integer status;
    private RequestInfo info;

    private RequestContext() {
    }

    public static RequestContext getCurrent() {
        return local.get();
    }

    public static void bind(HttpServletRequest request, HttpServletResponse response) {
        RequestContext context = new RequestContext();
        local.set(context);
        context.setRequest(request);
        // getSession() creates a session when none exists, so binding always leaves the request
        // with one.
        context.setSession(request.getSession());
        context.setResponse(response);
    }

    public static void unbind() {
        local.remove();
    }

    public Map<String, Object> getFlyBaseParams() {
        // flyBaseParams is filled only as a side effect of parsing the parameters, so parsing must
        // happen first.
        getParams();
        return flyBaseParams;
    }

    public Map<String, Object> getParams() {
        if (params == null) {
            params = WebUtils.getParamMapByRequest(request);
            // Removing "flyBase" keeps it out of params. The value is cast to Map, so a value that
            // is not a map throws ClassCastException.
            Object o = params.remove("flyBase");
            flyBaseParams = (Map<String, Object>) o;
        }
        return params;
    }

    public <T> T parseBody(Class<T> c) {
        // The cached body is reused only when it is an instance of the requested class; any other
        // class re-parses the parameters through a JSON round-trip and replaces the cache.
        if (!c.isInstance(bodyObject)) {
            bodyObject = JsonUtil.getObjectByJson(JsonUtil.toJson(getParams()), c);
        }
        return (T) bodyObject;
    }

    public RequestInfo getInfo() {
        if (info == null) {
            info = new RequestInfo(request);
        }
        return info;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public void setResponse(HttpServletResponse response) {
        this.response = response;
    }

    public HttpSession getSession() {
        return session;
    }

    public void setSession(HttpSession session) {
        this.session = session;
    }

    private void initPageInfo() {
        if (pageInfo == null) {
            Map<String, Object> params = getParams();
            Integer page = MapUtils.getInteger(params, "page");
            Integer rows = MapUtils.getInteger(params, "rows");
            // Both values are required, e.g. page=2 and rows=20 give PageInfo(2, 20). If either is
            // missing, pageInfo stays null and is recomputed on every call.
            if (page == null || rows == null) {
                pageInfo = null;
                return;
            }
            setPageInfo(new PageInfo(page, rows));
        }
    }

    public PageInfo getPageInfo() {
        initPageInfo();
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public Integer getStatus() {
        // A status set explicitly wins; otherwise the response's status is used, and 0 when there
        // is no response.
        if (status == null) {
            if (response != null) {
                return response.getStatus();
            }
            return 0;
        }
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

}
