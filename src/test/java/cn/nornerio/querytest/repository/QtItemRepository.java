/*
 * Adds three callbacks to the QtItem base repository. Each runs caller code with one of the
 * repository's helpers (DBHelper, SqlHelper or StoredProcedureHelper) and returns whatever that
 * code returns.
 */
package cn.nornerio.querytest.repository;

import cn.nornerio.core.common.db.DBHelper;
import cn.nornerio.core.common.db.helper.SqlHelper;
import cn.nornerio.core.common.db.helper.storedprocedure.StoredProcedureHelper;
import cn.nornerio.core.repository.BaseRepository;
import cn.nornerio.querytest.entity.QtItem;

import java.util.function.Function;

public interface QtItemRepository extends BaseRepository<QtItem> {

    <T> T withDbHelper(Function<DBHelper<QtItem>, T> work);

    <T> T withSqlHelper(Function<SqlHelper, T> work);

    <T> T withStoredProcedureHelper(Function<StoredProcedureHelper, T> work);
}
