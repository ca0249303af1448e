package cn.nornerio.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marker for the bytecode shrinker: the name of the annotated type or method must be kept,
 * because it is looked up by name (bean factory methods, getters read by name).
 * No run-time behaviour.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.CLASS)
@Documented
public @interface KeepName {
}
