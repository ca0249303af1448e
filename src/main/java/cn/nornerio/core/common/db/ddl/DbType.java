package cn.nornerio.core.common.db.ddl;

/**
 * 支持的数据库类型，带有 JDBC url 前缀、驱动、XA 数据源类、校验语句和 Hibernate 方言
 * <p>
 * The url of a data source selects the first constant, in declaration order, whose prefix starts
 * it, so no prefix may start another one.
 * </p>
 */
public enum DbType {

    MYSQL("jdbc:mysql:", "com.mysql.jdbc.Driver", "com.mysql.jdbc.jdbc2.optional.MysqlXADataSource",
            "SELECT 1", "org.hibernate.dialect.MySQL5InnoDBDialect"),

    ORACLE("jdbc:oracle:", "oracle.jdbc.OracleDriver", "oracle.jdbc.xa.client.OracleXADataSource",
            "SELECT 1 FROM DUAL", "org.hibernate.dialect.Oracle10gDialect"),

    SQLSERVER("jdbc:sqlserver:", "com.microsoft.sqlserver.jdbc.SQLServerDriver",
            "com.microsoft.sqlserver.jdbc.SQLServerXADataSource", "SELECT 1",
            "org.hibernate.dialect.SQLServer2012Dialect"),

    H2("jdbc:h2:", "org.h2.Driver", "org.h2.jdbcx.JdbcDataSource", "SELECT 1",
            "org.hibernate.dialect.H2Dialect");

    /**
     * JDBC url 前缀
     */
    private final String dburlPrefix;

    /**
     * JDBC 驱动类名
     */
    private final String driver;

    /**
     * XA 数据源类名，需支持 URL、user、password 属性
     */
    private final String xaDataSourceClassName;

    /**
     * 连接池校验连接的语句
     */
    private final String validationQuery;

    /**
     * Hibernate 方言类名
     */
    private final String dialect;

    DbType(String dburlPrefix, String driver, String xaDataSourceClassName, String validationQuery,
           String dialect) {
        this.dburlPrefix = dburlPrefix;
        this.driver = driver;
        this.xaDataSourceClassName = xaDataSourceClassName;
        this.validationQuery = validationQuery;
        this.dialect = dialect;
    }

    public String getDburlPrefix() {
        return dburlPrefix;
    }

    public String getDriver() {
        return driver;
    }

    public String getXaDataSourceClassName() {
        return xaDataSourceClassName;
    }

    public String getValidationQuery() {
        return validationQuery;
    }

    public String getDialect() {
        return dialect;
    }
}
