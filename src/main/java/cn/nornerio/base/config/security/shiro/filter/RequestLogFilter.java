/*
 * Shiro access filter that logs each request's path at debug level and then lets it through;
 * isAccessAllowed returns true in every case.
 */
package cn.nornerio.base.config.security.shiro.filter;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.shiro.web.filter.AccessControlFilter;

public class RequestLogFilter extends AccessControlFilter {

    private Logger logger = LogManager.getLogger();

    private String requestPath;

    public void setRequestPath(final String requestPath) {
        this.requestPath = requestPath;
    }


    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) throws Exception {
        getSubject(request, response);

        // The path is taken relative to the context root, so the context path is left out of the
        // log line.
        String reqUrl = getPathWithinApplication(request);

        logger.debug("request url is ："+reqUrl);




        return true;
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws Exception {


        return false;
    }
}
