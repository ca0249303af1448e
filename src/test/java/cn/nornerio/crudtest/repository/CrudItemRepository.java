/*
 * Runs native SQL on crudtest_item through the inherited SQL helper. Each method puts its
 * arguments into a named-parameter map and binds it to a statement with setSql, then runs it with
 * listMap or update. shout passes a MySQL text and an Oracle text for one query; the other two
 * methods use a single GENERALSQL text.
 */
package cn.nornerio.crudtest.repository;

import cn.nornerio.core.common.db.helper.sqltype.GENERALSQL;
import cn.nornerio.core.common.db.helper.sqltype.MYSQL;
import cn.nornerio.core.common.db.helper.sqltype.ORACLE;
import cn.nornerio.core.repository.BaseRepositoryImpl;
import cn.nornerio.crudtest.entity.CrudItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class CrudItemRepository extends BaseRepositoryImpl<CrudItem> {

    public List<Map> listByName(String name) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        // Only rows whose isNew column is 1 are listed. Each row map carries the aliases itemId
        // and itemName, not the raw column names.
        return getSqlHelper().setSql(GENERALSQL.build(
                "select id as itemId, name as itemName from crudtest_item where name = :name and isNew = 1"), params).listMap();
    }

    /** The MySQL text appends "!"; on MySQL the Oracle text would give 0 or 1. */
    public List<Map> shout(String name) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        // The MySQL text comes first and the Oracle text second, matching the order the two
        // builders are passed in.
        return getSqlHelper().setSql(
                MYSQL.build("select concat(name, '!') as shout from crudtest_item where name = :name"),
                ORACLE.build("select name || '!' as shout from crudtest_item where name = :name"), params).listMap();
    }

    public int rename(String from, String to) {
        Map<String, Object> params = new HashMap<>();
        params.put("fromName", from);
        params.put("toName", to);
        // Every row with the old name is renamed, not just one. The returned int is what update()
        // reports.
        return getSqlHelper().setSql(GENERALSQL.build(
                "update crudtest_item set name = :toName where name = :fromName"), params).update();
    }
}
