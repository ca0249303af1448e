/*
 * Method-level annotation that applies NotEmptyCondition, so an annotated @Bean method registers
 * only when a map session name is configured; RUNTIME retention lets Spring read it.
 */
package cn.nornerio.core.config.condition.annotation;

import cn.nornerio.core.config.condition.NotEmptyCondition;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Conditional;

@Target({ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Conditional(NotEmptyCondition.class)
public @interface ConditionalOnNotEmpty {
}
