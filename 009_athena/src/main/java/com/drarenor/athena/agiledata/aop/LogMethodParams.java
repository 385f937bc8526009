package com.drarenor.athena.agiledata.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 此注解用于需要记录方法参数的方法。
 * LogMethodParams注解只能用在方法上。
 */
@Target(ElementType.METHOD) // 注解用在方法上
@Retention(RetentionPolicy.RUNTIME) // 注解在运行时保留
public @interface LogMethodParams {

}
