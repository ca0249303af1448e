/*
 * Runs ThreadTaskListener implementations asynchronously on a shared pool. runTask first saves a
 * ThreadTask record marked RUNNING and then submits the work. The worker fetches the listener as a
 * Spring bean, calls onTaskRun with the caller's params, and updates the record to SUCCESS or FAIL
 * with an end time. runTaskWithoutLog does the same work without any record and only logs
 * failures.
 */
package cn.nornerio.core.task;

import cn.nornerio.common.annotation.KeepPublic;
import cn.nornerio.common.util.JsonUtil;
import cn.nornerio.common.util.LogUtil;
import cn.nornerio.core.common.SpringContext;
import cn.nornerio.core.entity.ThreadTask;
import cn.nornerio.core.service.ThreadTaskService;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@KeepPublic
public class ThreadTaskUtil {

	private final static String STATUS_RUNNING = "RUNNING";
	private final static String STATUS_SUCCESS = "SUCCESS";
	private final static String STATUS_FAIL = "FAIL";
	
	/**
	 * Shared by both methods, with at most ten threads, so further submissions wait in the pool's
	 * queue.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(10);
	private final static Logger logger = LogManager.getLogger();

	public static String runTask(Class<? extends ThreadTaskListener> clazz, String bizType, String taskName, String taskUrl, Map params) {

		logger.info("class:" + clazz + ", bizType:" + bizType + " ,taskName:" + taskName + " ,params:" + params);
		ThreadTask task = new ThreadTask();
		task.setTaskName(taskName);
		task.setBizType(bizType);
		task.setTaskUrl(taskUrl);
		task.setClassName(clazz.getName());
		task.setParams(JsonUtil.toJson(params));
		task.setStartTime(new Date());
		task.setStatus(STATUS_RUNNING);
		// Saved before submitting, so the id read next exists and the RUNNING record is in place
		// before the worker can update it.
		SpringContext.getBean(ThreadTaskService.class).save(task);
		final String id = task.getId();
		executor.submit(() -> {

			try {
				ThreadTaskListener bean = SpringContext.getBean(clazz);
				bean.onTaskRun(params);
				SpringContext.getBean(ThreadTaskService.class).updateTaskState(id, STATUS_SUCCESS, new Date());
			} catch (Throwable e) {
				logger.error("class:" + clazz + ", bizType:" + bizType + " ,taskName:" + taskName + " ,params:" + params);
				LogUtil.logException(e);
				SpringContext.getBean(ThreadTaskService.class).updateTaskStateAndErrorMsg(id, STATUS_FAIL, e.toString(), new Date());
			}

		});
		return id;
	}
	
	
	
	public static void runTaskWithoutLog(Class<? extends ThreadTaskListener> clazz, Map params) {
		logger.info("class:" + clazz +" ,params:" + params);
		executor.submit(() -> {
			try {
				ThreadTaskListener bean = SpringContext.getBean(clazz);
				bean.onTaskRun(params);
			} catch (Throwable e) {
				logger.error("class:" + clazz  + " ,params:" + params, e);
				LogUtil.logException(e);
			}

		});
	}
	
}
