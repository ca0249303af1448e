/*
 * Repository for WebLog records. Its one extra method builds a DBHelper with a clientIp update
 * column and an id IN condition over three fixed ids, runs list on it and returns nothing.
 */
package cn.nornerio.core.repository;

import cn.nornerio.core.common.db.DBHelper;
import cn.nornerio.core.common.db.expression.Expression;
import cn.nornerio.core.entity.WebLog;

import org.springframework.stereotype.Repository;

@Repository
public class WebLogRepositoryImpl extends BaseRepositoryImpl<WebLog> implements WebLogRepository {

    @Override
    public void queryWebLog() {

        DBHelper dbHelper = getDbHelper();
        dbHelper.setUpdateColumn("clientIp", "test7777777777777");
        dbHelper.add(Expression.in("id", new String[]{"a0830715c61f5614876688224681008","a0830715c61f5614876687474791007","a0830715c61f5614876687290991006"}));
        dbHelper.list();
        System.out.println();

    }



}
