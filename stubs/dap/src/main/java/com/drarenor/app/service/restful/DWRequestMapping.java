// A stand-in for the platform's DAP framework: the path and HTTP methods of a standard restful DW service method.
package com.drarenor.app.service.restful;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface DWRequestMapping {

    String path() default "";

    DWRequestMethod[] method() default {};
}
