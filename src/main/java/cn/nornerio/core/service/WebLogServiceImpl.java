/*
 * Runs three reads against the web log repository: one record by a fixed id, three records by
 * fixed ids, then the repository's own queryWebLog. Because the ids are literals, every call reads
 * the same rows, and no result is returned.
 */
package cn.nornerio.core.service;

import cn.nornerio.core.entity.WebLog;
import cn.nornerio.core.repository.WebLogRepository;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WebLogServiceImpl extends BaseServiceImpl<WebLog> implements WebLogService {

	private final static Logger logger = LogManager.getLogger();

	@Autowired
	WebLogRepository webLogRepository;

	@Override
	public void queryWebLog() {
		
		webLogRepository.findOne("a0830715c61f5614876687474791007");
		webLogRepository.findByIds("a0830715c61f5614876688224681008", "a0830715c61f5614876687474791007", "a0830715c61f5614876687290991006");
		webLogRepository.queryWebLog();
	}
}
