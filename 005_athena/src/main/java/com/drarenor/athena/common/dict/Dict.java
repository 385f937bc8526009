/*
 * Field annotation kept at runtime so that reflection can read the BaseLangEnum class whose codes
 * the annotated field's values correspond to.
 */
package com.drarenor.athena.common.dict;

import com.drarenor.athena.constants.enums.BaseLangEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段取值对应的多语言字典枚举
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Dict {

    Class<? extends BaseLangEnum<?>> enumClass();
}
