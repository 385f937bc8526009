package com.drarenor.athena.auth.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description: 数据权限校验注解, 注解到接口上
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DataAuth {
    /**
     * 资源类型, 写死的值如PROJ, 同时作为查询条件对应的集合名
     */
    String resourceType();

    /**
     * 资源ID，外部入参 / 内部入参 / 内部实体入参 / 内部子实体入参
     * 如资源ID使用入参资源ID, 如: Var:entity#entityId
     * 如资源ID使用实体某个值Key, 如: Var:task#appId
     * 如资源ID使用实体子对象某个值Key, 如: Var:task#project#appId
     */
    String resourceId();

    /**
     * 主键值, 按Json格式从入参取值, 仅开启throwException时用于数据计数校验
     */
    String pkValue() default "";

    /**
     * 开启后、增删改接口无数据权限抛异常
     */
    boolean throwException() default false;
}
