/*
 * Marks a method with an annotation kept at runtime, so reflection can read its single string
 * attribute, which is empty by default.
 */
package com.drarenor.athena.atmc.application.aspect;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记以待办资料模型处理的接口，value 为取得任务 id 的 SpEL 表达式
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface BacklogDataModel {
    String value() default "";
}
