package com.drarenor.athena.ide.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 该注解作用在方法上，要求参数中要有一个对象上带有Asset注解
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SaveAsset {

    /**
     * 业务数据
     */
    String businessData() default "";

    /**
     * 资产编码
     */
    String code() default "";
}
