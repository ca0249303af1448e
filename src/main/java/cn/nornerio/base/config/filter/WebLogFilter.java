/*
 * Servlet filter that records one WebLog entry per request. URIs in the exclusion set skip all
 * timing and recording. For the rest, it starts an OperationTimer, runs the chain, and in a
 * finally block stores the elapsed time on the WebLog. saveLog then fills the entry from the
 * request context and trace context and hands it to WebLogSaver, which queues it. Any throwable
 * from the chain is turned into a rendered error response rather than rethrown.
 */
package cn.nornerio.base.config.filter;

import cn.nornerio.base.context.RequestContext;
import cn.nornerio.base.context.RequestInfo;
import cn.nornerio.base.context.TraceContext;
import cn.nornerio.base.errorhandler.GlobalExceptionHandler;
import cn.nornerio.base.util.SystemUtil;
import cn.nornerio.core.entity.User;
import cn.nornerio.core.entity.WebLog;
import cn.nornerio.core.web.ResponseData;
import cn.nornerio.core.web.WebUtils;

import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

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

/**
 *系统拦截器，记录系统接口请求
 */
public class WebLogFilter implements Filter {
	private static final Logger logger = LogManager.getLogger();
	/**
	 * Matched against the URI from "/api" onward, so a context path in front of it does not stop
	 * the match.
	 */
	private static Set<String> excludedUris = new HashSet<>();
	static {
		excludedUris.add("/api/core/common!getT");
	}
	public void doFilter(ServletRequest request,
			ServletResponse response, FilterChain chain)
					throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		boolean needLog = !isExcluded(httpRequest.getRequestURI());
		OperationTimer timer = OperationTimer.create(logger);
		WebLog webLog = new WebLog();
		// Placeholder account; saveLog checks for it to retry the user lookup after the chain has
		// run.
		webLog.setAccount("noLogin");
		try {
			if (needLog) {
				timer.begin();
				fillUserInfo(webLog, WebUtils.getLoginUser());
			}
			chain.doFilter(httpRequest, httpResponse);
		} catch (Throwable e) {
			ResponseData responseData = GlobalExceptionHandler.buildResponse(e);
			WebUtils.renderResponseData(responseData);
		} finally {
			if (needLog) {
				long operateTime = timer.end();
				webLog.setOperateTime(operateTime);
				saveLog(webLog);
			}
		}

	}

	private void fillUserInfo(WebLog webLog, User loginUser) {
		if (loginUser != null) {
			webLog.setAccount(loginUser.getAccount());
			webLog.setUserId(loginUser.getId());
			webLog.setUserIdVer(loginUser.getVersion());
			webLog.setCorpId(loginUser.getCorpId());
			webLog.setCorpIdVer(loginUser.getCorpIdVer());
		}
	}

	/**
	 * Catches and logs every throwable, so a failure in building or queueing the log never reaches
	 * the response.
	 */
	private void saveLog(WebLog webLog) {
		try {
			// The user may log in during this request, so the lookup is repeated when the first
			// one found nobody.
			if ("noLogin".equals(webLog.getAccount())) {
				fillUserInfo(webLog, WebUtils.getLoginUser());
			}
			RequestInfo info = RequestContext.getCurrent().getInfo();
			String url = info.getUri();
			webLog.setUrl(url);
			if (url.length() > 4) {
				// For example "/ctx/api/core/user!save" becomes "/api/core/user!save" and splits
				// into "/api/core/user" and "save".
				String[] urlArray = url.substring(url.indexOf("/api")).split("!");
				if (urlArray[0].length() > 4) {
					// Skips the five characters of "/api/", so "/api/core/user" gives controller
					// "core.user".
					webLog.setController(urlArray[0].substring(4 + 1)
							.replace("/", "."));
				}
				// With no "!" in the URL the method stays null.
				webLog.setMethod(urlArray.length > 1 ? urlArray[1] : null);
			}
			webLog.setParams(info.getMaskedParams());
			webLog.setLogTime(new Date());
			TraceContext traceContext = TraceContext.getCurrent();
			webLog.setSqlCount(traceContext.getCallCount());
			webLog.setServiceCount(traceContext.getEntryCount());
			webLog.setServiceDetail(traceContext.getLog());
			webLog.setClientIp(info.getIp());
			webLog.setServerIp(SystemUtil.getLocalIP());
			webLog.setStatus(RequestContext.getCurrent().getStatus());
			webLog.setRequestMethod(info.getMethod());
			WebLogSaver.addWebLog(webLog);
		} catch (Throwable th) {
			logger.error(th.getMessage(), th);
		}
	}

	private boolean isExcluded(String uri) {
		// URIs of four characters or fewer are never excluded.
		if (uri.length() <= 4) {
			return false;
		}
		String url = uri.substring(uri.indexOf("/api"));
		return excludedUris.contains(url);
	}

	public void init(FilterConfig config) throws ServletException {
		logger.debug(config);
	}

	public void destroy() {
	}

}
