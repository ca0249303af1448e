/*
 * Runs the caller's function with the DBHelper that BaseRepositoryImpl holds for QtMaster and
 * returns its result. Query code for master rows therefore works on the master entity's own
 * helper.
 */
package cn.nornerio.querytest.repository;

import cn.nornerio.core.common.db.DBHelper;
import cn.nornerio.core.repository.BaseRepositoryImpl;
import cn.nornerio.querytest.entity.QtMaster;

import java.util.function.Function;

import org.springframework.stereotype.Repository;

@Repository
public class QtMasterRepositoryImpl extends BaseRepositoryImpl<QtMaster> implements QtMasterRepository {

    @Override
    public <T> T withDbHelper(Function<DBHelper<QtMaster>, T> work) {
        return work.apply(getDbHelper());
    }
}
