package com.drarenor.athena.framework.mybatisi18n;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 自定义注解，指定变量是否进行json格式类i18n处理
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.PARAMETER}) //使用于参数和方法
public @interface JsonI18nFormatFor {
}
