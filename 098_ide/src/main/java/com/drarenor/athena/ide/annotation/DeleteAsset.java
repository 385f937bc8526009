package com.drarenor.athena.ide.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 该注解作用在方法上，在方法入参中要么传入assetCode要么传入assetCodeList
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DeleteAsset {

    /**
     * 资产类型
     */
    String assetType();

    /**
     * 资产编码
     */
    String code() default "";
}
