package com.drarenor.athena.executionengine.core.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 失败重试注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ExceptionRetry {

    /**
     * 重试次数
     */
    int times() default 1;

    /**
     * 等待时间（ms）
     */
    long waitTime() default 100;

}
