/*
 * Wraps SQL text meant for any database and carries no database type; build is the only way to
 * create one.
 */
package cn.nornerio.core.common.db.helper.sqltype;

import cn.nornerio.common.annotation.KeepPublic;

/**
 * 若无需对应不同数据库，直接调此方法
 *
 */
@KeepPublic
public final class GENERALSQL extends SqlType {
    private GENERALSQL(String sql) {
        super(sql, null);
    }

    public static GENERALSQL build(String sql) {
        return new GENERALSQL(sql);
    }
}
