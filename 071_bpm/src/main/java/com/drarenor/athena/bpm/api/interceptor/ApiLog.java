/*
 * Method marker read at runtime by ApiLogInterceptor to decide whether a call is logged.
 */
package com.drarenor.athena.bpm.api.interceptor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface ApiLog {
    String value() default "";
}
