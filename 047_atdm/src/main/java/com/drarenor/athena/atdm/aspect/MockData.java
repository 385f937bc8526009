/*
 * Marker annotation that the MockUserData around advice intercepts in order to return mock query
 * results. The advice never reads type.
 */
package com.drarenor.athena.atdm.aspect;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface MockData {

    String type() default "";

}
