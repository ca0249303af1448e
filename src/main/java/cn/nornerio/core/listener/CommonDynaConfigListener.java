/*
 * Spring component that exempts the session token endpoint common!getT from token checks.
 * WebConfig places it under /api/ and the biz type it derives from this listener's package.
 */
package cn.nornerio.core.listener;

import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class CommonDynaConfigListener extends DynaConfigListener {
	private static final Logger logger = LogManager.getLogger();

	/**
	 * 获取不需要校验Token的URL
	 */
	@Override
	protected Set<String> getNoAuthFilterPath()
	{
		Set<String> noAuthPath = new HashSet<>();
		noAuthPath.add("common!getT"); // 获取会话token接口
		logger.debug(noAuthPath);
		return noAuthPath;
	}
}
