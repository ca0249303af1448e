/*
 * Starts the Spring application in one of two ways: as a servlet deployment through onStartup and
 * configure, or standalone through main and run. Both ways register the listeners from
 * ListenerFactory and use FlyConfiguration as the configuration source. onStartup stores the
 * servlet context in SpringContext before the superclass builds the application context.
 */
package cn.nornerio;

import cn.nornerio.base.config.listener.ListenerFactory;
import cn.nornerio.common.annotation.KeepPublic;
import cn.nornerio.core.common.SpringContext;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.support.SpringBootServletInitializer;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * @description <font color="blue">web工作项目入口</font>
 */
@KeepPublic
public class FlyApplication extends SpringBootServletInitializer {

    private static void reserved() {
        /** 预留方法 */
    }

    @Override
    public void onStartup(ServletContext servletContext) throws ServletException {
        // This runs before super.onStartup, which creates and refreshes the Spring context, so the
        // servlet context is stored before that startup begins.
        SpringContext.setServletContext(servletContext);
        super.onStartup(servletContext);
    }

    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder builder) {
        // This covers servlet deployment; run() adds the same listeners for standalone launches.
        builder.listeners(ListenerFactory.createListeners());
        return builder.sources(FlyConfiguration.class);
    }

    public static void main(String[] args) {
        run(args);
    }

    /**
     * The running context is returned so that callers other than main can use or close it.
     */
    public static ConfigurableApplicationContext run(String... args) {
        SpringApplication app = new SpringApplication(FlyConfiguration.class);
        app.addListeners(ListenerFactory.createListeners());
        return app.run(args);
    }
}
