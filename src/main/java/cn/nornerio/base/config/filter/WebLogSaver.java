/*
 * Buffers WebLog entries from request threads and writes them in batches on a ten-second schedule.
 * addWebLog appends under the class lock. saveWebLogs swaps the whole list for a new one under
 * that same lock and saves outside it, so request threads are not held up by the database write. A
 * batch that fails to save is put back in front of newer entries.
 */
package cn.nornerio.base.config.filter;

import cn.nornerio.core.entity.WebLog;
import cn.nornerio.core.service.WebLogService;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class WebLogSaver {
	
	private static final Logger logger = LogManager.getLogger();

	@Autowired
	private WebLogService webLogService;
	
	/**
	 * Filled from request threads and replaced on every flush, both under the class lock.
	 */
	private static List<WebLog> pendingLogs = new ArrayList<WebLog>();
	
	public static synchronized void addWebLog(WebLog webLog) {
		try {
			logger.info("webLog addWebLog:" + pendingLogs.size());
			pendingLogs.add(webLog);
		} catch (Exception e) {
			logger.error("webLog addWebLog:" + e.getMessage(), e);
		}
	}
	
	/**
	 * The cron expression fires when the seconds field is 0, 10, 20 and so on.
	 */
	@Scheduled(cron="0/10 * *  * * ? ")
	public void saveWebLogs() {
		List<WebLog> logs = null;
		try {
			logger.info("webLog scheduledSaveWebLog:" + pendingLogs.size());
			if (!pendingLogs.isEmpty()) {
				synchronized (WebLogSaver.class) {
					logs = pendingLogs;
					pendingLogs = new ArrayList<WebLog>();
				}
				// Runs outside the lock, so new entries go into the fresh list while this batch is
				// saved.
				webLogService.save(logs.toArray(new WebLog[logs.size()]));
			}
		} catch (Exception e) {
			logger.error("webLog scheduledSaveWebLog:" + e.getMessage(), e);
			// A batch that was not saved goes back to the next one.
			if (logs != null) {
				synchronized (WebLogSaver.class) {
					// Inserted at index 0 so that the older batch stays ahead of entries added
					// during the failed save.
					pendingLogs.addAll(0, logs);
				}
			}
		}
	}
	
}
