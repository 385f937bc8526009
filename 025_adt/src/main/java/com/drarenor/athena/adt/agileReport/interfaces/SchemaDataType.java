/*
 * Runtime-visible marker for classes that carries one SchemaDataEnum constant, readable by
 * reflection; @Inherited makes subclasses of an annotated class report it too.
 */
package com.drarenor.athena.adt.agileReport.interfaces;

import com.drarenor.athena.adt.agileReport.constant.SchemaDataEnum;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface SchemaDataType {

    SchemaDataEnum value();

}
