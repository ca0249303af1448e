package cn.nornerio.core.repository;

import cn.nornerio.core.entity.ThreadTask;

import java.util.Date;

/**
 * Callers pass modiTime explicitly to these state updates.
 */
public interface ThreadTaskRepository extends BaseRepository<ThreadTask> {
    void updateTaskState(String id, String taskRunState, Date modiTime);

    void updateTaskStateAndErrorMsg(String id, String taskRunState, String errorMsg, Date modiTime);
}
