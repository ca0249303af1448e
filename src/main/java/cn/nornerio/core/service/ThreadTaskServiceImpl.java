/*
 * Records the outcome of background tasks: each method forwards a task id, a status and an end
 * time (plus error text on failure) directly to the task repository, while saving new tasks comes
 * from BaseServiceImpl.
 */
package cn.nornerio.core.service;

import cn.nornerio.core.entity.ThreadTask;
import cn.nornerio.core.repository.ThreadTaskRepository;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ThreadTaskServiceImpl extends BaseServiceImpl<ThreadTask> implements ThreadTaskService {

	private final static Logger logger = LogManager.getLogger();

	@Autowired
	ThreadTaskRepository threadTaskRepository;

	@Override
	public void updateTaskState(String id, String status, Date endTime) {

		threadTaskRepository.updateTaskState(id, status, endTime);
	}

	/**
	 * Used for failures, so the status and the error text are stored in one repository call.
	 */
	@Override
	public void updateTaskStateAndErrorMsg(String id, String status, String errorMsg, Date endTime) {

		threadTaskRepository.updateTaskStateAndErrorMsg(id, status, errorMsg, endTime);
	}
}
