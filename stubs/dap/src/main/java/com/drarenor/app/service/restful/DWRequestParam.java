// A stand-in for the platform's DAP framework: a DW restful parameter read from the query string.
package com.drarenor.app.service.restful;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface DWRequestParam {

    /** the query parameter name; the parameter's own name when empty */
    String value() default "";
}
