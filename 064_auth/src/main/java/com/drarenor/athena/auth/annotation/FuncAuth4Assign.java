package com.drarenor.athena.auth.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description: 权限校验注解, 注解到接口上
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FuncAuth4Assign {
    /**
     * 需要校验的功能权限列表
     */
    FuncAuth[] funcAuth();

    /**
     * and/or
     */
    String operate() default "and";
}
