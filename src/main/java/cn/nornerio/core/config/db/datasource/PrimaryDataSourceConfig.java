/*
 * Registers the primary Atomikos XA data source with its entity manager factory, plus the JTA
 * transaction setup. That setup is an Atomikos UserTransactionImp and UserTransactionManager,
 * wrapped in a Spring JtaTransactionManager named txManager, and a TransactionTemplate over it.
 * Settings come from DataSourceRouter under entityManagerFactoryBean. Because SUFFIX is empty, the
 * bean names dataSource, entityManagerFactoryBean, txManager and transactionTemplate are the same
 * ones SingleDataSourceConfig registers.
 */
package cn.nornerio.core.config.db.datasource;

import cn.nornerio.common.util.ExceptionUtil;
import cn.nornerio.core.annotation.WebConfigAlias;
import cn.nornerio.core.config.db.DataBaseObject;
import cn.nornerio.core.config.db.DataSourceRouter;

import com.atomikos.icatch.jta.UserTransactionImp;
import com.atomikos.icatch.jta.UserTransactionManager;

import javax.sql.DataSource;
import javax.transaction.SystemException;

import org.springframework.context.annotation.Bean;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.jta.JtaTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 主数据源配置(XA事务)
 *
 */
@WebConfigAlias
public class PrimaryDataSourceConfig {

    /**
     * bean名字后缀
     */
    private static final String SUFFIX = "";

    /**
     * 启动注册EntityManagerFactory名字
     */
    public static final String ENTITY_MANAGER_FACTORY_BEAN_NAME = "entityManagerFactoryBean" + SUFFIX;

    /**
     * 注册的数据源名字
     */
    private static final String DATA_SOURCE_NAME = "dataSource" + SUFFIX;

    /**
     * 注册atomikos的DataSource
     *
     * @return
     */
    @Bean(name = DATA_SOURCE_NAME)
    public DataSource primaryDataSource() {//xa 事务
        // The router is keyed by the entity manager factory bean name, not the data source name.
        DataBaseObject dataBaseObject = DataSourceRouter.getObjectByKey(ENTITY_MANAGER_FACTORY_BEAN_NAME);
        return DataSourceFactory.createXaDataSource(dataBaseObject);
    }

    @Bean
    public UserTransactionImp userTransaction() {
        final UserTransactionImp userTransactionImp = new UserTransactionImp();
        try {
            //事务超时时间(秒)
            userTransactionImp.setTransactionTimeout(300);
        } catch (SystemException e) {
            ExceptionUtil.rethrow(e);
        }
        return userTransactionImp;
    }


    @Bean
    public UserTransactionManager transactionManagerBean() {
        final UserTransactionManager userTransactionManager = new UserTransactionManager();
        //如果设置为true 强制 jtm 关闭
        //即使仍有活动事务,关闭时也不再等待
        userTransactionManager.setForceShutdown(true);
        return userTransactionManager;
    }

    /**
     * atomikos 事务管理器
     *
     * @return
     */
    @Bean("txManager")
    public PlatformTransactionManager platformTransactionManager() {
        final JtaTransactionManager jtaTransactionManager = new JtaTransactionManager();
        // Spring drives transactions through the Atomikos manager, so Atomikos XA data sources,
        // including those of the numbered configs, can enlist in the same global transaction.
        jtaTransactionManager.setTransactionManager(transactionManagerBean());
        jtaTransactionManager.setUserTransaction(userTransaction());
        return jtaTransactionManager;
    }

    /**
     * 创建 LocalContainerEntityManagerFactoryBean
     */
    @Bean(ENTITY_MANAGER_FACTORY_BEAN_NAME)
    public LocalContainerEntityManagerFactoryBean entityManagerFactoryBean() {
        DataBaseObject dataBaseObject = DataSourceRouter.getObjectByKey(ENTITY_MANAGER_FACTORY_BEAN_NAME);
        LocalContainerEntityManagerFactoryBean localContainerEntityManagerFactoryBean = DataSourceFactory.createEntityManagerFactory(dataBaseObject);
        // createEntityManagerFactory leaves the data source unset, so it is attached here.
        localContainerEntityManagerFactoryBean.setDataSource(primaryDataSource());
        return localContainerEntityManagerFactoryBean;
    }

    @Bean("transactionTemplate")
    public TransactionTemplate transactionTemplate() {
        // This is the TransactionTemplate bean that TransactionAspect looks up; it must stay the
        // only one.
        return new TransactionTemplate(platformTransactionManager());
    }
}
