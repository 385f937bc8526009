/*
 * Marks a class so ExceptionHandlerAspect's pointcut, reading it at runtime, advises its methods.
 */
package com.drarenor.athena.kmservice.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface MyExceptionHandler {
}
