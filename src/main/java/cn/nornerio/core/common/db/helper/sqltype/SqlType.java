/*
 * Holds SQL text and its target database type, both set once by a subclass constructor and only
 * read afterwards through the getters; GENERALSQL passes a null type.
 */
package cn.nornerio.core.common.db.helper.sqltype;

import cn.nornerio.core.common.db.ddl.DbType;

public abstract class SqlType {
    private String sql;

    private DbType dbType;

    protected SqlType(String sql, DbType dbType) {
        this.sql = sql;
        this.dbType = dbType;
    }

    public String getSql() {
        return sql;
    }

    public DbType getDbType() {
        return dbType;
    }
}
