/*
 * Registers a single non-XA setup: a Druid pool named dataSource, an entity manager factory over
 * it, a JpaTransactionManager named txManager and a TransactionTemplate using that manager.
 * Settings come from DataSourceRouter under entityManagerFactoryBean, the same key and bean names
 * that PrimaryDataSourceConfig uses.
 */
package cn.nornerio.core.config.db.datasource;

import cn.nornerio.core.annotation.WebConfigAlias;
import cn.nornerio.core.config.db.DataBaseObject;
import cn.nornerio.core.config.db.DataSourceRouter;

import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 单数据源配置
 *
 */
@WebConfigAlias
public class SingleDataSourceConfig {
    /**
     * 启动注册EntityManagerFactory名字
     */
    public static final String ENTITY_MANAGER_FACTORY_BEAN_NAME = "entityManagerFactoryBean";

    /**
     * 注册的数据源名字
     */
    public static final String DATA_SOURCE_NAME = "dataSource";

    /**
     * bean名字后缀
     */
    private static final String SUFFIX = "";

    /**
     * 注册Druid数据源
     */
    @Bean(name = DATA_SOURCE_NAME, initMethod = "init", destroyMethod = "close")
    public DataSource singleDataSource() {
        // Spring calls init after creation, which opens the pool's initial connections, and calls
        // close at shutdown to release them.
        DataBaseObject dataBaseObject = DataSourceRouter.getObjectByKey(ENTITY_MANAGER_FACTORY_BEAN_NAME);
        return DataSourceFactory.createDruidDataSource(dataBaseObject);
    }

    /**
     * 创建 LocalContainerEntityManagerFactoryBean
     */
    @Bean(ENTITY_MANAGER_FACTORY_BEAN_NAME)
    public LocalContainerEntityManagerFactoryBean singleEntityManagerFactoryBean() {
        DataBaseObject dataBaseObject = DataSourceRouter.getObjectByKey(ENTITY_MANAGER_FACTORY_BEAN_NAME);
        LocalContainerEntityManagerFactoryBean localContainerEntityManagerFactoryBean = DataSourceFactory.createEntityManagerFactory(dataBaseObject);
        localContainerEntityManagerFactoryBean.setDataSource(singleDataSource());
        return localContainerEntityManagerFactoryBean;
    }

    @Bean("txManager")
    public PlatformTransactionManager transactionManager() {
        // Transactions managed here cover only this one EntityManagerFactory, which is taken from
        // the factory bean.
        return new JpaTransactionManager(singleEntityManagerFactoryBean().getObject());
    }

    @Bean("transactionTemplate")
    public TransactionTemplate transactionTemplate() {
        // This is the TransactionTemplate that TransactionAspect expects when this config is in
        // use.
        return new TransactionTemplate(transactionManager());
    }
}
