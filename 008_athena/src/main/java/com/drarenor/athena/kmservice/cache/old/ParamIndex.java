/*
 * Runtime parameter annotation carrying an index value and an order that defaults to 0.
 */
package com.drarenor.athena.kmservice.cache.old;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface ParamIndex {

    int value();

    int order() default 0;
}
