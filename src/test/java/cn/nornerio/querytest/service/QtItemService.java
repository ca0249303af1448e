/*
 * Service facade for the query tests. items and masters expose the two entities' DBHelpers, sql
 * and procedure expose the item repository's other helpers, and the two resolve methods pass DTOs
 * to the item repository. inTransaction runs arbitrary code, so several steps share one service
 * call.
 */
package cn.nornerio.querytest.service;

import cn.nornerio.core.common.db.DBHelper;
import cn.nornerio.core.common.db.QueryDto;
import cn.nornerio.core.common.db.helper.SqlHelper;
import cn.nornerio.core.common.db.helper.storedprocedure.ProcessDto;
import cn.nornerio.core.common.db.helper.storedprocedure.StoredProcedureHelper;
import cn.nornerio.core.service.BaseService;
import cn.nornerio.querytest.entity.QtItem;
import cn.nornerio.querytest.entity.QtMaster;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Each call runs in one transaction (TransactionAspect).
 */
public interface QtItemService extends BaseService<QtItem> {

    <T> T items(Function<DBHelper<QtItem>, T> work);

    <T> T masters(Function<DBHelper<QtMaster>, T> work);

    /**
     * Saves all given masters in a single service call, so they are written within one
     * transaction.
     */
    void saveMasters(QtMaster... masters);

    <T> T sql(Function<SqlHelper, T> work);

    <T> T procedure(Function<StoredProcedureHelper, T> work);

    List<Map> resolveDto(Map conditions, QueryDto queryDto);

    Map resolveProcessDto(Map inputs, ProcessDto processDto);

    <T> T inTransaction(Supplier<T> work);
}
