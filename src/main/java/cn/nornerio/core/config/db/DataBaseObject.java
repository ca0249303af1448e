/*
 * Holds the settings for one database: connection, dialect type, DDL mode, which tables it serves,
 * SQL logging flags and whether it is the default source. Each setter first calls
 * checkNotInitialized, which throws the runtime error "sys.DataBaseObject.alreadyinit" once
 * markInitialized has run, so all values must be set before marking; markUninitialized opens the
 * object for writing again. Getters are never guarded. DataSourceImportSelector reads tablePrefix
 * and defaultDatabase to choose the default source, and DataSourceRouter reads tablePrefix and
 * table to route table names.
 */
package cn.nornerio.core.config.db;

import cn.nornerio.common.annotation.KeepName;
import cn.nornerio.common.util.ExceptionUtil;
import cn.nornerio.core.common.db.ddl.DbType;

@KeepName
public class DataBaseObject {
    /**
     * Starts false, so a new object accepts every setter until markInitialized is called.
     */
    private boolean initialized = false;

	private String url;
	private String username;
	private String password;
    private String dbprefix;
	private DbType dbType;
	private String ddlAuto;
	/**
	 * Not a literal prefix: both routing classes lowercase it and compile it as a regular
	 * expression searched with find, so "sys_" also matches "t_sys_user" unless anchored with "^".
	 */
	private String tablePrefix;
	/**
	 * Comma-separated table names; DataSourceRouter trims and lowercases each one, so "A_User,
	 * b_log" serves "a_user" and "b_log".
	 */
	private String table;
	private boolean showSql;
	private boolean formatSql;
    /**
     * Decides the default source only when no tablePrefix matches the selector's probe table name.
     */
    private boolean defaultDatabase;

    /**
     * Shared guard for every setter; it throws instead of returning, so a rejected setter leaves
     * the field unchanged.
     */
    private void checkNotInitialized() {
        if (this.initialized) {
            ExceptionUtil.throwBaseRunTimeException("sys.DataBaseObject.alreadyinit");
        }
    }

    public void markInitialized() {
        this.initialized = true;
    }

    public void markUninitialized() {
        this.initialized = false;
    }

    public void setUrl(String url) {
        checkNotInitialized();
        this.url = url;
    }

    public void setUsername(String username) {
        checkNotInitialized();
        this.username = username;
    }

    public void setPassword(String password) {
        checkNotInitialized();
        this.password = password;
    }

    public void setDbType(DbType dbType) {
        checkNotInitialized();
        this.dbType = dbType;
    }

    public void setDdlAuto(String ddlAuto) {
        checkNotInitialized();
        this.ddlAuto = ddlAuto;
    }

    public void setTablePrefix(String tablePrefix) {
        checkNotInitialized();
        this.tablePrefix = tablePrefix;
    }

    public void setTable(String table) {
        checkNotInitialized();
        this.table = table;
    }


    public void setShowSql(boolean showSql) {
        checkNotInitialized();
        this.showSql = showSql;
    }

    public void setFormatSql(boolean formatSql) {
        checkNotInitialized();
        this.formatSql = formatSql;
    }

    public void setDefaultDatabase(boolean defaultDatabase) {
        checkNotInitialized();
        this.defaultDatabase = defaultDatabase;
    }

    public void setDbprefix(String dbprefix) {
        checkNotInitialized();
        this.dbprefix = dbprefix;
    }

    @KeepName
	public String getUrl() {
		return url;
	}
	
    @KeepName
	public String getUsername() {
		return username;
	}
	
    @KeepName
	public String getPassword() {
		return password;
	}
	
    @KeepName
	public DbType getDbType() {
		return dbType;
	}

    @KeepName
	public String getDdlAuto() {
		return ddlAuto;
	}

    @KeepName
	public String getTablePrefix() {
		return tablePrefix;
	}

    @KeepName
	public String getTable() {
		return table;
	}

	public boolean isShowSql() {
		return showSql;
	}

	public boolean isFormatSql() {
		return formatSql;
	}

    @KeepName
    public boolean isDefaultDatabase() {
        return defaultDatabase;
    }

    @KeepName
    public String getDbprefix() {
        return dbprefix;
    }
}
