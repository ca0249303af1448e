/*
 * Delegates each service call to one of two injected repositories. items, sql, procedure and both
 * resolve methods go to the item repository; masters and saveMasters go to the master repository.
 * Results come back unchanged. Because the callbacks run inside the service method, the helper
 * work happens within that call's transaction.
 */
package cn.nornerio.querytest.service;

import cn.nornerio.core.common.db.DBHelper;
import cn.nornerio.core.common.db.QueryDto;
import cn.nornerio.core.common.db.helper.SqlHelper;
import cn.nornerio.core.common.db.helper.storedprocedure.ProcessDto;
import cn.nornerio.core.common.db.helper.storedprocedure.StoredProcedureHelper;
import cn.nornerio.core.service.BaseServiceImpl;
import cn.nornerio.querytest.entity.QtItem;
import cn.nornerio.querytest.entity.QtMaster;
import cn.nornerio.querytest.repository.QtItemRepository;
import cn.nornerio.querytest.repository.QtMasterRepository;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class QtItemServiceImpl extends BaseServiceImpl<QtItem> implements QtItemService {

    @Autowired
    private QtItemRepository itemRepository;

    @Autowired
    private QtMasterRepository masterRepository;

    @Override
    public <T> T items(Function<DBHelper<QtItem>, T> work) {
        return itemRepository.withDbHelper(work);
    }

    @Override
    public <T> T masters(Function<DBHelper<QtMaster>, T> work) {
        return masterRepository.withDbHelper(work);
    }

    @Override
    public void saveMasters(QtMaster... masters) {
        // The varargs array passes straight to save; a call with no arguments passes an empty
        // array.
        masterRepository.save(masters);
    }

    @Override
    public <T> T sql(Function<SqlHelper, T> work) {
        return itemRepository.withSqlHelper(work);
    }

    @Override
    public <T> T procedure(Function<StoredProcedureHelper, T> work) {
        return itemRepository.withStoredProcedureHelper(work);
    }

    @Override
    public List<Map> resolveDto(Map conditions, QueryDto queryDto) {
        return itemRepository.resolveDto(conditions, queryDto);
    }

    @Override
    public Map resolveProcessDto(Map inputs, ProcessDto processDto) {
        return itemRepository.resolveProcessDto(inputs, processDto);
    }

    @Override
    public <T> T inTransaction(Supplier<T> work) {
        // Only calls work. The transaction around each service method is all this adds, so code
        // that touches both repositories commits or fails as one unit.
        return work.get();
    }
}
