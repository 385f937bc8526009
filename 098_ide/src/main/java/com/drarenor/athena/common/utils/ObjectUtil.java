/*
 * Reflection helpers that find the user-declared class behind a Spring proxy and read a named
 * field, private or not.
 */
package com.drarenor.athena.common.utils;

import java.lang.reflect.Field;

import org.apache.commons.lang3.StringUtils;
import org.springframework.aop.support.AopUtils;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

public class ObjectUtil {

    private ObjectUtil() {
    }

    /**
     * 代理对象取被代理的原始类
     */
    public static Class<?> getOriginalClass(Object object) {
        // getTargetClass looks through an AOP proxy to its target; getUserClass then strips a
        // CGLIB subclass back to the declared class.
        return ClassUtils.getUserClass(AopUtils.getTargetClass(object));
    }

    /**
     * 字段名为空或字段不存在时返回null
     */
    public static Object getFieldValue(Object object, Class<?> clazz, String fieldName) {
        if (StringUtils.isBlank(fieldName)) {
            return null;
        }
        // findField also searches the superclasses of clazz; a null result can also mean the field
        // itself holds null.
        Field field = ReflectionUtils.findField(clazz, fieldName);
        if (field == null) {
            return null;
        }
        ReflectionUtils.makeAccessible(field);
        return ReflectionUtils.getField(field, object);
    }
}
