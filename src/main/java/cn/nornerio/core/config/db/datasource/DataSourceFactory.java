/*
 * Builds connection pools and JPA entity manager factories from a DataBaseObject, taking the
 * driver class, XA class, validation query and dialect from its DbType. Three pool kinds are
 * offered: an Atomikos XA bean, a plain Druid pool and a Druid XA pool. The two Druid builders set
 * their base options and then apply the same statistics, statement-cache and filter helpers in
 * that order. createEntityManagerFactory sets no data source, so each caller attaches one with
 * setDataSource.
 */
package cn.nornerio.core.config.db.datasource;

import cn.nornerio.common.util.ExceptionUtil;
import cn.nornerio.common.util.StringUtil;
import cn.nornerio.core.config.db.DataBaseObject;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.xa.DruidXADataSource;
import com.atomikos.jdbc.AtomikosDataSourceBean;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.persistence.SharedCacheMode;
import javax.persistence.ValidationMode;
import javax.sql.DataSource;
import javax.sql.XADataSource;

import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;

/**
 * 数据源工厂
 *
 */
public class DataSourceFactory {
    /**
     * Lower and upper connection counts shared by the Atomikos and plain Druid builders.
     */
    private final static int MAX_POOL_SIZE = 500;
    private final static int MIN_POOL_SIZE = 50;

    /**
     * 创建Atomikos DataSource
     *
     * @param dataBaseObject
     * @return
     */
    public static DataSource createXaDataSource(DataBaseObject dataBaseObject) {
        AtomikosDataSourceBean ds = new AtomikosDataSourceBean();
        // Atomikos requires each resource name to be unique, so every DataBaseObject passed here
        // needs its own dbprefix.
        ds.setUniqueResourceName(dataBaseObject.getDbprefix()); //设置资源
        ds.setXaDataSourceClassName(dataBaseObject.getDbType().getXaDataSourceClassName());
        Properties p = new Properties();
        // Atomikos applies these keys as bean properties on the XA class named above, so their
        // spelling must match that class's setters.
        p.put("URL", dataBaseObject.getUrl());
        p.put("user", dataBaseObject.getUsername());
        p.put("password", dataBaseObject.getPassword());
        ds.setXaProperties(p);
        ds.setMinPoolSize(MIN_POOL_SIZE);
        ds.setMaxPoolSize(MAX_POOL_SIZE);
        // Atomikos takes these in seconds: 30 s to borrow, maintenance every 60 s, connections
        // retired after 60*60*7 = 25200 s (7 h), and idle ones after 300 s (5 min).
        ds.setBorrowConnectionTimeout(30); //borrowConnectionTimeout
        ds.setMaintenanceInterval(60); //maintenanceInterval
        ds.setMaxLifetime(60 * 60 * 7);//maxLifetime
        ds.setMaxIdleTime(60 * 5); //maxIdleTime
        return ds;
    }

    /**
     * 单数据源
     *
     * @param dataBaseObject
     * @return
     */
    public static DataSource createDruidDataSource(DataBaseObject dataBaseObject) {
        DruidDataSource ds = new DruidDataSource();
        ds.setDriverClassName(dataBaseObject.getDbType().getDriver());
        ds.setUrl(dataBaseObject.getUrl());
        ds.setUsername(dataBaseObject.getUsername());
        ds.setPassword(dataBaseObject.getPassword());

        //基础配置初始化连接数
        ds.setInitialSize(20);
        // The pool starts with 20 connections, keeps at least 50 idle and allows 500 active, the
        // same bounds the XA bean uses.
        ds.setMinIdle(MIN_POOL_SIZE);
        ds.setMaxActive(MAX_POOL_SIZE);
        //配置获取连接等待最大超时时间
        ds.setMaxWait(60000);
        //2: 配置间隔多久检测需要 关闭空闲连接 1min
        ds.setTimeBetweenEvictionRunsMillis(60000);
        //3:配置池中连接 存活的最小时间 ms
        ds.setMinEvictableIdleTimeMillis(60000 * 5);
        //4: maxEvictableIdleTimeMillis：连接在池中保持空闲而不被驱逐的最长时间
        ds.setMaxEvictableIdleTimeMillis(60 * 60 * 7 * 1000);
        //5: 配置 失败重连接间隔与次数
        ds.setTimeBetweenConnectErrorMillis(5000);
        // Connection errors are retried 10 times, 5000 ms apart, so for about 50 s. Idle
        // connections become evictable after 5 min and are evicted at the latest after 25,200,000
        // ms (7 h), which matches the Atomikos lifetime.
        ds.setConnectionErrorRetryAttempts(10);
        //6: 用来检测连接是否有效的sql
        ds.setValidationQuery(dataBaseObject.getDbType().getValidationQuery());
        //7: 空闲时检测连接是否有效
        ds.setTestWhileIdle(true);
        //8: 获取连接时候 是否检测连接
        ds.setTestOnBorrow(false);
        //9: 返回连接时候 是否检测连接
        ds.setTestOnReturn(false);
        //开启内置监控功能
        applyStatSettings(ds);
        //开启PreparedStatement缓存
        applyPoolSettings(ds);
        //开启内置过滤
        applyFilters(ds);
        // init is not called here; SingleDataSourceConfig declares it as the bean's init method.
        return ds;
    }

    /***
     * 创建 支持XA事务的druid数据源
     * @param dataBaseObject
     * @return
     */
    public static XADataSource createDruidXaDataSource(DataBaseObject dataBaseObject) {
        // Unlike the single pool, this uses fixed sizes 10/10/100 instead of the shared constants.
        DruidXADataSource druidXaDataSource = new DruidXADataSource();
        // Connection details match the plain Druid pool. Unlike that pool, no maximum idle
        // eviction time or connect-error retry is set below, so those keep the pool's defaults.
        druidXaDataSource.setDriverClassName(dataBaseObject.getDbType().getDriver());
        druidXaDataSource.setUrl(dataBaseObject.getUrl());
        druidXaDataSource.setUsername(dataBaseObject.getUsername());
        druidXaDataSource.setPassword(dataBaseObject.getPassword());

        //基础配置初始化连接数
        druidXaDataSource.setInitialSize(10);
        druidXaDataSource.setMinIdle(10);
        druidXaDataSource.setMaxActive(100);
        //配置获取连接等待最大超时时间
        druidXaDataSource.setMaxWait(60000);
        //2: 配置间隔多久检测需要 关闭空闲连接
        druidXaDataSource.setTimeBetweenEvictionRunsMillis(60000);
        //3:配置池中连接 存活的最小时间
        druidXaDataSource.setMinEvictableIdleTimeMillis(60000 * 5);
        //6: 用来检测连接是否有效的sql
        druidXaDataSource.setValidationQuery(dataBaseObject.getDbType().getValidationQuery());
        //7: 空闲时检测连接是否有效
        druidXaDataSource.setTestWhileIdle(true);
        //8: 获取连接时候 是否检测连接
        druidXaDataSource.setTestOnBorrow(false);
        //9: 返回连接时候 是否检测连接
        druidXaDataSource.setTestOnReturn(false);

        //开启内置监控功能
        applyStatSettings(druidXaDataSource);
        //开启PreparedStatement缓存
        applyPoolSettings(druidXaDataSource);
        //开启内置过滤
        applyFilters(druidXaDataSource);
        return druidXaDataSource;
    }

    /**
     * 开启PreparedStatement缓存
     *
     * @param druidDataSource
     */
    private static void applyPoolSettings(DruidDataSource druidDataSource) {
        // Up to 20 cached statements per connection; with the plain pool's 500 active connections
        // that is at most 10,000 cached statements.
        druidDataSource.setPoolPreparedStatements(true);
        //修改 prepareStatement 缓存池大小 上一个参数设置 true的情况下才生效
        druidDataSource.setMaxPoolPreparedStatementPerConnectionSize(20);
    }

    /**
     * 内置监控功能的慢sql统计
     *
     * @param druidDataSource
     */
    private static void applyStatSettings(DruidDataSource druidDataSource) {
        // setConnectProperties replaces the pool's connect properties with this object, so only
        // these two stat keys are set through it.
        Properties connectionProperties = new Properties();
        // 超过 3000ms 记录为慢sql并输出日志
        connectionProperties.setProperty("druid.stat.slowSqlMillis", "3000");
        connectionProperties.setProperty("druid.stat.logSlowSql", "true");
        druidDataSource.setConnectProperties(connectionProperties);
    }

    /**
     * 开启 内置过滤器
     * stat:统计监控信息<br/>
     * log4j2:输出执行的sql 语句<br/>
     * wall:防御sql注入
     *
     * @param druidDataSource
     */
    private static void applyFilters(DruidDataSource druidDataSource) {
        try {
            // The stat, log4j2 and wall filters are created by alias. setFilters declares
            // SQLException, which is handed to ExceptionUtil.rethrow because this method declares
            // no checked exceptions.
            druidDataSource.setFilters("stat,log4j2,wall");
        } catch (SQLException se) {
            ExceptionUtil.rethrow(se);
        }
    }


    /**
     * 开启 sql 注入黑名单
     *
     * @param druidDataSource
     */
    @Deprecated
    private static void applySqlInjection(DruidDataSource druidDataSource) {
    }


    public static LocalContainerEntityManagerFactoryBean createEntityManagerFactory(DataBaseObject dataBaseObject) {

        HibernateJpaVendorAdapter vendorAdapter = new HibernateJpaVendorAdapter();

        // Hibernate is the JPA provider; the dialect string comes from the DbType.
        vendorAdapter.setDatabasePlatform(dataBaseObject.getDbType().getDialect());

        LocalContainerEntityManagerFactoryBean localContainerEntityManagerFactoryBean = new LocalContainerEntityManagerFactoryBean();
        localContainerEntityManagerFactoryBean.setJpaVendorAdapter(vendorAdapter);
        // Every factory scans the same cn.nornerio.*.entity packages.
        localContainerEntityManagerFactoryBean.setPackagesToScan("cn.nornerio.*.entity");
        // Only entities marked @Cacheable use the second-level cache, and no Bean Validation runs
        // on entity lifecycle events.
        localContainerEntityManagerFactoryBean.setSharedCacheMode(SharedCacheMode.ENABLE_SELECTIVE);
        localContainerEntityManagerFactoryBean.setValidationMode(ValidationMode.NONE);

        Map<String, String> jpaPropertyMap = new HashMap<String, String>();
        // hbm2ddl.auto is set only for a non-empty value; otherwise Hibernate's default applies.
        if (StringUtil.isNotEmpty(dataBaseObject.getDdlAuto())) {
            jpaPropertyMap.put("hibernate.hbm2ddl.auto", dataBaseObject.getDdlAuto());
        }
        // isShowSql turns on Hibernate synonym support. isFormatSql counts only when isShowSql is
        // also true, and it adds SYNONYM to the table types that schema tooling inspects.
        if (dataBaseObject.isShowSql()) {
            jpaPropertyMap.put("hibernate.synonyms", "true");
            if (dataBaseObject.isFormatSql()) {
                jpaPropertyMap.put("hibernate.hbm2ddl.extra_physical_table_types", "SYNONYM");
            }
        }
        // Unqualified tables resolve to the schema named like the login user; for example,
        // username app maps entities to the app schema.
        jpaPropertyMap.put("hibernate.default_schema", dataBaseObject.getUsername());
        //如果false的情况下如果存储过程的参数为null会被跳过,
        jpaPropertyMap.put("hibernate.proc.param_null_passing", "true");
        localContainerEntityManagerFactoryBean.setJpaPropertyMap(jpaPropertyMap);
        return localContainerEntityManagerFactoryBean;
    }

}
