/*
 * Implements the three callbacks by passing the helper that BaseRepositoryImpl supplies straight
 * to the caller's function and returning its result unchanged. Spring registers the class as a
 * repository bean, and the service reaches the helpers through these methods.
 */
package cn.nornerio.querytest.repository;

import cn.nornerio.core.common.db.DBHelper;
import cn.nornerio.core.common.db.helper.SqlHelper;
import cn.nornerio.core.common.db.helper.storedprocedure.StoredProcedureHelper;
import cn.nornerio.core.repository.BaseRepositoryImpl;
import cn.nornerio.querytest.entity.QtItem;

import java.util.function.Function;

import org.springframework.stereotype.Repository;

/**
 * Hands the repository's own helpers to the caller's query code.
 */
@Repository
public class QtItemRepositoryImpl extends BaseRepositoryImpl<QtItem> implements QtItemRepository {

    @Override
    public <T> T withDbHelper(Function<DBHelper<QtItem>, T> work) {
        // There is no wrapping, so an exception thrown by work reaches the caller as is.
        return work.apply(getDbHelper());
    }

    @Override
    public <T> T withSqlHelper(Function<SqlHelper, T> work) {
        return work.apply(getSqlHelper());
    }

    @Override
    public <T> T withStoredProcedureHelper(Function<StoredProcedureHelper, T> work) {
        return work.apply(getStoredProcedureHelper());
    }
}
