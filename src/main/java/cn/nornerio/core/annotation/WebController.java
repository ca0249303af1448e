/*
 * Declares a runtime-retained type annotation combining Spring's @RestController with the
 * KeepPublic marker, so a class carrying it acts as a REST controller through meta-annotation.
 */
package cn.nornerio.core.annotation;

import cn.nornerio.common.annotation.KeepPublic;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.web.bind.annotation.RestController;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@RestController
@KeepPublic
public @interface WebController {
    String value() default "";
}
