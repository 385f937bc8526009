// A stand-in for the platform's DAP framework: marks a method served as the callback of an asynchronous EAI call.
package com.drarenor.app.service.eai;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EAICallback {

    String id() default "";
}
