/*
 * Prepares the thread's request context for query tests. bind builds a mock request with a fresh
 * session; rebind builds one that reuses an earlier request's session. In both, parameters are
 * passed as name, value pairs. login creates a user whose version, corp version and org version
 * are all 1, makes it the login user through WebUtils and returns it.
 */
package cn.nornerio.querytest;

import cn.nornerio.base.context.RequestContext;
import cn.nornerio.core.entity.User;
import cn.nornerio.core.web.WebUtils;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * Binds a request with its session to the test thread, as TraceIdFilter does for a request.
 */
public class QtSession {

    public static MockHttpServletRequest bind(String... params) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setSession(new MockHttpSession());
        // params must have an even length; an odd count makes params[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            request.addParameter(params[i], params[i + 1]);
        }
        RequestContext.bind(request, new MockHttpServletResponse());
        return request;
    }

    /** A new request in the same session. */
    public static void rebind(MockHttpServletRequest previous, String... params) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        // Sharing the previous session keeps whatever was stored in it across the two requests.
        request.setSession(previous.getSession());
        for (int i = 0; i < params.length; i += 2) {
            request.addParameter(params[i], params[i + 1]);
        }
        RequestContext.bind(request, new MockHttpServletResponse());
    }

    public static User login(String id, String corpId, String orgId) {
        User user = new User();
        user.setId(id);
        user.setVersion(1);
        user.setAccount(id);
        user.setCorpId(corpId);
        user.setCorpIdVer(1);
        user.setOrgId(orgId);
        user.setOrgIdVer(1);
        WebUtils.setLoginUser(user);
        return user;
    }
}
