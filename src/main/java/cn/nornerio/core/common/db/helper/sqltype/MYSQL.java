/*
 * Wraps SQL text tagged with the MySQL type, which SqlHelper.setSql pairs with an ORACLE variant;
 * instances come only from build.
 */
package cn.nornerio.core.common.db.helper.sqltype;

import cn.nornerio.common.annotation.KeepPublic;
import cn.nornerio.core.common.db.ddl.DbType;

/**
 * 可以对应不同数据库，配对使用
 *
 */
@KeepPublic
public final class MYSQL extends SqlType {
    private MYSQL(String sql) {
        super(sql, DbType.MYSQL);
    }

    public static MYSQL build(String sql) {
        return new MYSQL(sql);
    }
}
