package com.drarenor.athena.ide.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// 表示注解可以应用在类、接口等类型上
// 表示注解在运行时可见
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Asset {

    /**
     * 字段属性名【Code】
     */
    String code();

    /**
     * 字段属性名【Name】
     */
    String name() default "";

    /**
     * 字段属性名【Desc】
     */
    String desc() default "";

    /**
     * 字段属性名【资产类型】
     */
    String type();

}
