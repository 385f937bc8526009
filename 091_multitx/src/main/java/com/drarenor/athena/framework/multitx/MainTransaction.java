package com.drarenor.athena.framework.multitx;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the coordinating method; value is the count of sub-transactions it waits for before
 * committing, or, when it throws, the count it launched if that is fewer.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MainTransaction {
	/**
	 * 主事务线程数量
	 */
	int value();

	/**
	 * 线程描述，方便调用端进行问题排查
	 */
	String desc() default "";
}
