/*
 * Declares a runtime-retained type annotation that is itself marked WebConfiguration, so it
 * reaches Spring's @Configuration through two levels of meta-annotation.
 */
package cn.nornerio.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 配置项注解
 */

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@WebConfiguration
public @interface WebConfigAlias {
    String value() default "";
}
