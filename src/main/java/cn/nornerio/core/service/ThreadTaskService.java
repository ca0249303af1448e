/*
 * Service for ThreadTask records that adds updates of a task's state and end time, optionally with
 * an error message.
 */
package cn.nornerio.core.service;

import cn.nornerio.core.entity.ThreadTask;

import java.util.Date;

public interface ThreadTaskService extends BaseService<ThreadTask> {

    void updateTaskState(String taskId, String taskState, Date endTime);

    void updateTaskStateAndErrorMsg(String taskId, String taskState, String errorMessage, Date endTime);
}
