package com.drarenor.athena.appcore.jackson.jsonview.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Limits a handler's JSON response to the named fields, at every depth.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DynamicJsonView {

    String viewName() default "";

    /**
     * A nested object's fields must also be listed; otherwise the object is written as {} while
     * the key that holds it is kept.
     */
    String[] includeFields() default {};
}
