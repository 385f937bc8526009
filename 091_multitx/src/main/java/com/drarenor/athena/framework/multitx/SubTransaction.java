/*
 * Marks a method to run in its own new transaction, held open until a coordinating main method
 * commits or rolls it back.
 */
package com.drarenor.athena.framework.multitx;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SubTransaction {

	/**
	 * 线程描述，方便调用端进行问题排查
	 */
	String desc() default "";
}
