/*
 * Annotation for a configuration class that makes Spring run DubboImportSelector and import
 * whatever configuration classes it selects.
 */
package cn.nornerio.core.config.proxy;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Import(DubboImportSelector.class)
public @interface EnableInvalidProxy {
}
