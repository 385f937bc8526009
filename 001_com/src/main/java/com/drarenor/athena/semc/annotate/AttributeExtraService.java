/*
 * Defines a runtime-retained annotation for methods and types that carries a required code and an
 * integer type defaulting to 0.
 */
package com.drarenor.athena.semc.annotate;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface AttributeExtraService {

  String code();

  int type() default 0;
}
