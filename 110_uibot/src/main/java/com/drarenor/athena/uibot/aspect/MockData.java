/*
 * Runtime annotation whose type string selects the branch that the MockData around-advice takes; a
 * type matching no branch makes that advice return null.
 */
package com.drarenor.athena.uibot.aspect;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface MockData {

    String type() default "";
}
