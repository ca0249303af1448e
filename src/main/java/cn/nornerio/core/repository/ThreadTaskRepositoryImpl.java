package cn.nornerio.core.repository;

import cn.nornerio.core.common.db.DBHelper;
import cn.nornerio.core.common.db.expression.Expression;
import cn.nornerio.core.entity.ThreadTask;

import java.util.Date;

import org.springframework.stereotype.Repository;

@Repository
public class ThreadTaskRepositoryImpl extends BaseRepositoryImpl<ThreadTask> implements ThreadTaskRepository {

    /**
     * Sets status and endTime on the task with the given id. errorMsg keeps its stored value.
     */
    @Override
    public void updateTaskState(String id, String state, Date endTime) {
        DBHelper dbHelper = getDbHelper();
        // The pool thread has no session, so the task is found by id in whatever tenant saved it.
        dbHelper.setNoQueryCurrentTenant();
        dbHelper.add(Expression.eq("id", id));
        dbHelper.setUpdateColumn("status", state);
        dbHelper.setUpdateColumn("endTime", endTime);
        dbHelper.update();
    }

    /**
     * Same as updateTaskState, but also writes errorMsg.
     */
    @Override
    public void updateTaskStateAndErrorMsg(String id, String state, String errorMsg, Date endTime) {
        DBHelper dbHelper = getDbHelper();
        // The pool thread has no session, so the task is found by id in whatever tenant saved it.
        dbHelper.setNoQueryCurrentTenant();
        dbHelper.add(Expression.eq("id", id));
        dbHelper.setUpdateColumn("status", state);
        dbHelper.setUpdateColumn("endTime", endTime);
        dbHelper.setUpdateColumn("errorMsg", errorMsg);
        dbHelper.update();
    }
}
