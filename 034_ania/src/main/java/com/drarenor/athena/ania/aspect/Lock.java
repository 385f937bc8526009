package com.drarenor.athena.ania.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runs the method only while holding a Redis lock; a blank key locks on the method's name.
 * expire is the lock lease in milliseconds.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Lock {

    String key() default "";

    /**
     * The default of 30000 ms is a 30 second lease. Set it above the method's longest expected
     * run.
     */
    long expire() default 30000L;
}
