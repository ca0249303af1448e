/*
 * Prints a console marker before the chain, after the chain returns normally, and at the very end
 * even when an exception was thrown; it never blocks a request.
 */
package cn.nornerio.base.config.security.shiro.filter;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.servlet.AdviceFilter;

public class AdviceLogFilter extends AdviceFilter {

    @Override
    protected boolean preHandle(ServletRequest request, ServletResponse response) throws Exception {

        Subject subject = SecurityUtils.getSubject();
        // getSession() with no argument creates a Shiro session when the subject has none, so a
        // session exists before the chain runs.
        subject.getSession();
        System.out.println("====前置处理");

        return true;
    }

    @Override
    protected void postHandle(ServletRequest request, ServletResponse response) throws Exception {
        System.out.println("====后置返回处理");
    }


    /**
     * 在整个请求的最后，无论是否发生异常都会执行，类似finally
     */
    public void afterCompletion(ServletRequest request, ServletResponse response, Exception exception)
            throws Exception {
        System.out.println("====后置最终处理");
    }

}
