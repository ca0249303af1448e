/*
 * Sets up per-thread context for every request and tears it down afterwards. A random UUID trace
 * id is put in the log4j ThreadContext under "id" and returned in the X-nornerio-Request-Id
 * header. RequestContext and TraceContext are bound, cross-domain headers are set, and an
 * OperationTimer starts for paths that are not excluded. The finally block ends the timer and
 * clears all three thread-bound contexts, so nothing carries over to the next request on a pooled
 * thread.
 */
package cn.nornerio.base.config.filter;

import cn.nornerio.base.context.RequestContext;
import cn.nornerio.base.context.TraceContext;
import cn.nornerio.core.web.WebUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;

public class TraceIdFilter implements Filter {

    private final static Logger log = LogManager.getLogger();

    private static Set<String> skipPaths = new HashSet<String>();

    static {
        skipPaths.add("/admin/api/applications");
        skipPaths.add("/health");
        skipPaths.add("/admin/api/journal");
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {

        HttpServletRequest httpReq = (HttpServletRequest) request;
        HttpServletResponse httpRsp = (HttpServletResponse) response;

        final String traceId = UUID.randomUUID().toString();
        ThreadContext.put("id", traceId);

        // Relative to the application, so /api requests are left to WebLogFilter under a context path too.
        String path = httpReq.getRequestURI().substring(httpReq.getContextPath().length());
        boolean isBench = !isExcluded(path);
        // A timer is created for every request but begun only for paths that are not excluded; end
        // runs in finally whether or not begin ran.
        OperationTimer operationTimer = OperationTimer.create(log);
        try {
            RequestContext.bind(httpReq, httpRsp);
            TraceContext.begin();
            WebUtils.setAllowCrossDomain(httpRsp);
            if (isBench) {
                operationTimer.begin();
            }
            httpRsp.setHeader("X-nornerio-Request-Id", traceId);
            chain.doFilter(httpReq, httpRsp);
        } catch (Throwable e) {
            e.printStackTrace();
            throw e;
        } finally {
            operationTimer.end();
            ThreadContext.clearAll();
            RequestContext.unbind();
            TraceContext.end();
        }
    }

    /**
     * 是否要跳过该日志.
     */
    private boolean isExcluded(String path) {
        // Anything starting with "/api" is excluded, including "/apiX"; the other exclusions must
        // match skipPaths exactly.
        if (path.startsWith("/api")) {
            return true;
        }
        return skipPaths.contains(path);
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        log.debug(filterConfig);
    }

    @Override
    public void destroy() {
    }

}
