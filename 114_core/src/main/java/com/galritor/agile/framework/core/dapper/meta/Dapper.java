/*
 * Runtime annotation for a method or type that sets the tracing switches and the alarm kinds to
 * skip; every switch defaults to on except skip.
 */
package com.galritor.agile.framework.core.dapper.meta;

import com.galritor.agile.framework.core.dapper.alarm.meta.JaAlarmTypeEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tracing policy of a method or class.
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Dapper {

    boolean skip() default false;

    boolean handleRequest() default true;

    boolean handleRequestArgs() default true;

    boolean handleResponse() default true;

    boolean handleResponseArgs() default true;

    boolean handleResponseThrowable() default true;

    // Empty by default, so no alarm kind is skipped.
    JaAlarmTypeEnum[] skipAlarm() default {};
}
