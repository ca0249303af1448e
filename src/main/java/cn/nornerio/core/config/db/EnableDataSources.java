/*
 * Annotation for a configuration class that makes Spring run DataSourceImportSelector and import
 * the data source configuration classes it selects.
 */
package cn.nornerio.core.config.db;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Import(DataSourceImportSelector.class)
public @interface EnableDataSources {
}
