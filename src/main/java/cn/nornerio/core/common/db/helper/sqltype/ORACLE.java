/*
 * Wraps SQL text tagged with the Oracle type, which SqlHelper.setSql pairs with a MYSQL variant;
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
public final class ORACLE extends SqlType {
    private ORACLE(String sql) {
        super(sql, DbType.ORACLE);
    }

    public static ORACLE build(String sql) {
        return new ORACLE(sql);
    }
}
