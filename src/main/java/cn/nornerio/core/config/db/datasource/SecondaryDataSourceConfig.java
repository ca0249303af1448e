/*
 * Registers a second Atomikos XA data source, dataSource_2, and the entity manager factory
 * entityManagerFactoryBean_2 built on it. DataSourceRouter supplies the connection settings under
 * that factory name. There is no transaction manager or template here; the data source comes from
 * the same XA builder the primary config calls.
 */
package cn.nornerio.core.config.db.datasource;

import cn.nornerio.core.annotation.WebConfigAlias;
import cn.nornerio.core.config.db.DataBaseObject;
import cn.nornerio.core.config.db.DataSourceRouter;

import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;

@WebConfigAlias
public class SecondaryDataSourceConfig {
	/**
	 * bean名字后缀
	 */
	private static final String SUFFIX = "_2";
	
	/**
	 * 启动注册EntityManagerFactory名字
	 */
	public static final String ENTITY_MANAGER_FACTORY_BEAN_NAME = "entityManagerFactoryBean" + SUFFIX;
	
	/**
	 * 注册的数据源名字
	 */
	private static final String DATA_SOURCE_NAME = "dataSource" + SUFFIX;
	
	@Bean(DATA_SOURCE_NAME)
	public DataSource secondaryDataSource(){
		DataBaseObject dataBaseObject = DataSourceRouter.getObjectByKey(ENTITY_MANAGER_FACTORY_BEAN_NAME);
		return DataSourceFactory.createXaDataSource(dataBaseObject);
	}
	
	/**
	 * 创建 LocalContainerEntityManagerFactoryBean
	 */
	@Bean(ENTITY_MANAGER_FACTORY_BEAN_NAME)
    public LocalContainerEntityManagerFactoryBean secondaryEntityManagerFactoryBean() {
		DataBaseObject dataBaseObject = DataSourceRouter.getObjectByKey(ENTITY_MANAGER_FACTORY_BEAN_NAME);
		LocalContainerEntityManagerFactoryBean localContainerEntityManagerFactoryBean = DataSourceFactory.createEntityManagerFactory(dataBaseObject);
		// The factory is attached to the _2 data source defined above, not to the primary
		// dataSource bean, so these entities use that connection.
		localContainerEntityManagerFactoryBean.setDataSource(secondaryDataSource());
        return localContainerEntityManagerFactoryBean;
    }
}
