/*
 * Runs native SQL over multidbtest_log through the inherited SQL helper, binding name as a named
 * parameter and returning each row as a map.
 */
package cn.nornerio.multidbtest.repository;

import cn.nornerio.core.common.db.helper.sqltype.GENERALSQL;
import cn.nornerio.core.repository.BaseRepositoryImpl;
import cn.nornerio.multidbtest.entity.MultidbLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class MultidbLogRepository extends BaseRepositoryImpl<MultidbLog> {

    public List<Map> listByName(String name) {
        // The alias logId comes back in the database's own case; on H2 that is upper case.
        return getSqlHelper().setSql(GENERALSQL.build(
                "select id as logId from multidbtest_log where name = :name"),
                Collections.singletonMap("name", name)).listMap();
    }

    /** Names a table of each database. */
    public List<Map> joinMain(String name) {
        // The join names multidbtest_log and multidbtest_main. When these route to different
        // sources, the helper rejects it with dbhelper.parsesql.multi.datasource.
        return getSqlHelper().setSql(GENERALSQL.build(
                "select l.id from multidbtest_log l join multidbtest_main m on m.name = l.name where l.name = :name"),
                Collections.singletonMap("name", name)).listMap();
    }
}
