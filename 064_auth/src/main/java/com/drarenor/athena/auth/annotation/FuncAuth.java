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
public @interface FuncAuth {
    /**
     * 资源类型, Var:类名#字段 表示从方法入参获取
     */
    String resourceType();

    /**
     * 资源ID，内部入参 / 内部实体入参
     */
    String resourceId() default "";

    /**
     * 主键，resourceId为RelatePrimaryKey时用于查询关联实体
     */
    String primaryKey() default "";

    /**
     * 校验的操作类型
     */
    String[] actions();
}
