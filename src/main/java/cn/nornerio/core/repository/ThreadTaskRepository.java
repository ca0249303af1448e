package cn.nornerio.core.repository;

import cn.nornerio.core.entity.ThreadTask;

import java.util.Date;

/**
 * Callers pass the task's end time to these state updates; the update itself stamps modiTime.
 */
public interface ThreadTaskRepository extends BaseRepository<ThreadTask> {
    void updateTaskState(String id, String taskRunState, Date endTime);

    void updateTaskStateAndErrorMsg(String id, String taskRunState, String errorMsg, Date endTime);
}
