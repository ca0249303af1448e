/*
 * Declares a runtime-retained type annotation that carries Spring's @ControllerAdvice, so a class
 * marked with it takes on the controller-advice role through meta-annotation.
 */
package cn.nornerio.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.web.bind.annotation.ControllerAdvice;

/**
 * Advice相当于全局的Interceptor
 */

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@ControllerAdvice
public @interface WebAdvice {
    String value() default "";
}
