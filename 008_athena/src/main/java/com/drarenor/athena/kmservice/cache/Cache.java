package com.drarenor.athena.kmservice.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Cache {

    /** SpEL over the parameter names and ctx; empty turns caching off */
    String key() default "";

    /**
     * One day by default: 24 * 60 * 60 = 86400 seconds.
     */
    long ttlSecs() default 24 * 60 * 60;
}
