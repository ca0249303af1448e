/*
 * Times one request and writes two log lines for it: a start line with client IP, method, URI,
 * protocol and masked parameters, and an end line with status and elapsed milliseconds. Both lines
 * read the current RequestContext. begin must run before end, because end only measures when the
 * started flag was set.
 */
package cn.nornerio.base.config.filter;

import java.util.Objects;

import cn.nornerio.base.context.RequestContext;
import cn.nornerio.base.context.RequestInfo;

import org.apache.logging.log4j.Logger;

/**
 * Used for counting time used for an operation such as an http request.
 * 
 */
public class OperationTimer {

	/**
	 * Injected through create, which rejects null.
	 */
	private Logger logger;

	private String requestUri;

	private long startTime;

	private long operateTime;

	private boolean started;

	private String requestMethod;

	private OperationTimer(Logger logger) {
		this.logger = logger;
	}

	public static OperationTimer create(Logger logger) {
		Objects.requireNonNull(logger);
		return new OperationTimer(logger);
	}

	/**
	 * Returns the start timestamp and keeps the method and URI so that the end line can repeat
	 * them.
	 */
	public long begin() {
		started = true;
		startTime = System.currentTimeMillis();
		RequestInfo info = RequestContext.getCurrent().getInfo();
		String ip = info.getIp();
		String params = info.getMaskedParams();
		String requestProtocol = info.getProtocol();

		requestMethod = info.getMethod();
		requestUri = info.getUri();
		logger.info(ip + " - " + "[" + startTime + "] " + "\""
				+ requestMethod + " " + requestUri + " " + requestProtocol
				+ "\"" + "  params:" + params);

		return startTime;
	}

	public long end() {
		int status = RequestContext.getCurrent().getStatus();
		return logElapsed(status);
	}

	/**
	 * Without an earlier begin, returns -1 and logs nothing, so callers can tell that no time was
	 * measured.
	 */
	private long logElapsed(int status) {
		if (started) {
			operateTime = System.currentTimeMillis() - startTime;
			logger.info(" [" + startTime + "] \"" + requestMethod + " "
					+ requestUri + "\" " + status + " operateTime:"
					+ operateTime);
			return operateTime;
		} else {
			return -1;
		}
	}

}
