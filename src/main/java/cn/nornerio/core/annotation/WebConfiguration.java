/*
 * Declares a runtime-retained type annotation combining Spring's @Configuration with the
 * KeepPublic marker, so a class carrying it is handled as a configuration class through
 * meta-annotation.
 */
package cn.nornerio.core.annotation;

import cn.nornerio.common.annotation.KeepPublic;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Configuration;

/**
 * 配置项注解
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Configuration
@KeepPublic
public @interface WebConfiguration {
    String value() default "";
}
