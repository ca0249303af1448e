/*
 * Type annotation that triggers SessionImportSelector, which imports either RedisSessionConfig or
 * MapSessionConfig depending on whether Redis is enabled.
 */
package cn.nornerio.core.config.session;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Import({SessionImportSelector.class})
public @interface EnableSessionConfig {
}
