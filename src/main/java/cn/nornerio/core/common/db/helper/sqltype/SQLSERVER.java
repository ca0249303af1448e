/*
 * Wraps SQL text tagged with the SQL Server type; instances come only from build, because the
 * constructor is private.
 */
package cn.nornerio.core.common.db.helper.sqltype;

import cn.nornerio.common.annotation.KeepPublic;
import cn.nornerio.core.common.db.ddl.DbType;

/**
 * 可以对应不同数据库，配对使用
 *
 */
@KeepPublic
public final class SQLSERVER extends SqlType {
    private SQLSERVER(String sql) {
        super(sql, DbType.SQLSERVER);
    }

    public static SQLSERVER build(String sql) {
        return new SQLSERVER(sql);
    }
}
