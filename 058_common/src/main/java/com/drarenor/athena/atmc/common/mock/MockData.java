/*
 * Declares an annotation for methods and types that is kept at runtime and carries an optional
 * type attribute; when placed on a class, subclasses inherit it.
 */
package com.drarenor.athena.atmc.common.mock;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 模仿功能注解
 */
@Target({ElementType.METHOD,ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface MockData {

    String type() default "";
}
