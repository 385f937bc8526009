/*
 * Marker annotation with no members, kept at runtime so reflection can read it on types, methods
 * and fields.
 */
package com.drarenor.athena.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
public @interface ScheduledCall {
}
