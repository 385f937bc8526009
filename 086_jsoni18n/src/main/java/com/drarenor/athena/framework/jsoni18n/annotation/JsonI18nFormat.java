package com.drarenor.athena.framework.jsoni18n.annotation;

import com.fasterxml.jackson.annotation.JacksonAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 自定义注解
 */
@JacksonAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonI18nFormat {
}
