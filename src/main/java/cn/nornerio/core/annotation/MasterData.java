/*
 * Declares a runtime-retained annotation for types, marked KeepPublic, whose single optional
 * string value can be read back by reflection.
 */
package cn.nornerio.core.annotation;

import cn.nornerio.common.annotation.KeepPublic;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 主数据注解，作用在类上
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@KeepPublic
public @interface MasterData {

    String value() default "";
}
