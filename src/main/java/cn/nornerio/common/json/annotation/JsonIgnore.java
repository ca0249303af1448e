package cn.nornerio.common.json.annotation;

import com.fasterxml.jackson.annotation.JacksonAnnotationsInside;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The annotated field or getter is not written to JSON. It is a Jackson meta-annotation, so it
 * works with any ObjectMapper.
 */
@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@JacksonAnnotationsInside
@com.fasterxml.jackson.annotation.JsonIgnore
public @interface JsonIgnore {
}
