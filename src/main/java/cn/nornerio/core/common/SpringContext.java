/*
 * Keeps the servlet context, the root web application context and its bean factory in static
 * fields, so code outside Spring can fetch, wire and register beans. init must run first with the
 * ServletContext, since the bean methods read those fields. init also records the web root's real
 * path. ResourceUtils reads that path when it loads to find WEB-INF/config/resource.properties, so
 * init must come before ResourceUtils is first used.
 */
package cn.nornerio.core.common;

import cn.nornerio.common.annotation.KeepPublic;

import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 类SpringContext.java的实现描述：Spring上下文对象访问类，用于访问对应的对象
 */
@KeepPublic
public class SpringContext {

    private final static Logger logger = LogManager.getLogger();

    private static WebApplicationContext webApplicationContext;
    private static DefaultListableBeanFactory beanFactory;
    private static ServletContext servletContext;
    private static String webPath;

    /**
     * getRequiredWebApplicationContext throws IllegalStateException when no root web context is
     * registered in the servlet context. The cast assumes the autowire-capable factory is a
     * DefaultListableBeanFactory; any other type fails with ClassCastException.
     */
    public static void init(ServletContext context) {
        setServletContext(context);
        webApplicationContext = WebApplicationContextUtils.getRequiredWebApplicationContext(context);
        AutowireCapableBeanFactory autowireCapableBeanFactory = webApplicationContext.getAutowireCapableBeanFactory();
        beanFactory = (DefaultListableBeanFactory) autowireCapableBeanFactory;
    }

    /**
     * 直接使用Bean的实体类型获取对应的对象
     * 
     * @param clazz Bean的实体类
     * @param <T> 实体类型
     * @return 获取到的对应类型对象
     */
    public static <T> T getBean(Class<T> clazz) {
        return webApplicationContext.getBean(clazz);
    }

    /**
     * 直接使用Bean的名称和实体类型获取对应的对象
     * 
     * @param beanName Bean的名称
     * @param clazz Bean的实体类类型
     * @param <T> 实体类型
     * @return 获取到的对应类型对象
     */
    public static <T> T getBean(String beanName, Class<T> clazz) {
        return webApplicationContext.getBean(beanName, clazz);
    }

    /**
     * 根据类型返回IOC容器中的实例。
     * 
     * @param type 要获取的Java类型
     * @param <T> 对象类型
     * @return 指定类型实例
     */
    public static <T> Map<String, T> getBeansOfType(Class<T> type) {
        return webApplicationContext.getBeansOfType(type);
    }

    public static void autowireBeanProperties(Object bean) {
        // Uses the fully qualified class name as the bean name passed to initialization.
        autowireBeanProperties(bean.getClass().getName(), bean);
    }

    public static void autowireBeanProperties(String beanName, Object bean) {
        // Fills properties by type with dependency checking on, so an unsatisfiable property
        // fails. It then runs initializeBean for aware callbacks, post-processors and init
        // methods. The object is not registered as a bean.
        AutowireCapableBeanFactory autowire = webApplicationContext.getAutowireCapableBeanFactory();
        autowire.autowireBeanProperties(bean, AutowireCapableBeanFactory.AUTOWIRE_BY_TYPE, true);
        autowire.initializeBean(bean, beanName);
    }

    /**
     * Adds an already-built object to the factory under the name; a name that already holds a
     * singleton is rejected with IllegalStateException.
     */
    public static void registerSingleton(String beanName, Object singletonObject) {
        beanFactory.registerSingleton(beanName, singletonObject);
    }

    public static String getWebPath() {
        return webPath;
    }

    public static ServletContext getServletContext() {
        return servletContext;
    }

    public static void setServletContext(ServletContext servletContext) {
        // getRealPath returns null when the container cannot map "/" to a filesystem path, such as
        // content served straight from a WAR. webPath then stays null, and ResourceUtils skips its
        // properties file.
        SpringContext.servletContext = servletContext;
        SpringContext.webPath = servletContext.getRealPath("/");
    }

}
