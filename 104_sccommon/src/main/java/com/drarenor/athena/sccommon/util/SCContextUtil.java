/*
 * Looks up a Spring bean by name and type through the shared SpringContextUtils context, for code
 * that isn't Spring-managed.
 */
package com.drarenor.athena.sccommon.util;

import com.drarenor.app.module.spring.SpringContextUtils;

public final class SCContextUtil {
    private SCContextUtil(){
    }

    /**
     * 按名称和类型从Spring上下文中获取Bean
     */
    public static <T>T getBean(String name, Class<T> requiredType) {
        return SpringContextUtils.getContext().getBean(name, requiredType);
    }
}
