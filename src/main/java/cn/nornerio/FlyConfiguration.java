package cn.nornerio;

import cn.nornerio.base.config.spring.ClassNameBeanNameGenerator;
import cn.nornerio.core.annotation.WebAdvice;
import cn.nornerio.core.annotation.WebConfigAlias;
import cn.nornerio.core.annotation.WebConfiguration;
import cn.nornerio.core.annotation.WebController;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.boot.autoconfigure.security.SecurityAutoConfiguration;
import org.springframework.boot.autoconfigure.security.SecurityFilterAutoConfiguration;
import org.springframework.boot.autoconfigure.transaction.jta.JtaAutoConfiguration;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.context.annotation.ComponentScan;

/**
 * @description <font color="blue">向Spring容器注册配置类实现类</font>
 */
@ComponentScan(
        basePackages = {"cn.nornerio"},
        nameGenerator = ClassNameBeanNameGenerator.class,
        includeFilters = @ComponentScan.Filter(value = {WebConfiguration.class,
                WebController.class, WebAdvice.class}),
        excludeFilters = @ComponentScan.Filter(WebConfigAlias.class)
)
@ServletComponentScan
@SpringBootApplication(
        excludeName = {
                "org.activiti.spring.boot.DataSourceProcessEngineAutoConfiguration",
                "org.activiti.spring.boot.JpaProcessEngineAutoConfiguration",
                "org.activiti.spring.boot.SecurityAutoConfiguration",
                "org.springframework.boot.actuate.autoconfigure.ManagementWebSecurityAutoConfiguration",
                "org.springframework.boot.autoconfigure.data.redis.RedisRepositoriesAutoConfiguration",
                "org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration"
        },
        exclude = {
                DataSourceAutoConfiguration.class,
                JtaAutoConfiguration.class,
                HibernateJpaAutoConfiguration.class,
                SecurityFilterAutoConfiguration.class,
                SecurityAutoConfiguration.class
        },
        scanBasePackages = {"cn.nornerio"}
)
public class FlyConfiguration {
}
