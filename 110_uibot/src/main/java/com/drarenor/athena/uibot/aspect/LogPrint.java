/*
 * Marks methods with a runtime-visible annotation carrying an optional description string, which
 * defaults to empty.
 */
package com.drarenor.athena.uibot.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 针对有附加日志的方法，进行日志打印
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface LogPrint {

    String description() default "";

}
