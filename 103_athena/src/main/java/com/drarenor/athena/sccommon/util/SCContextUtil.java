/*
 * Fetches a bean by name and required type from the Spring context of the "scworker" module rather
 * than the caller's own context.
 */
package com.drarenor.athena.sccommon.util;

import com.drarenor.app.module.spring.DWModuleSpringUtils;

public final class SCContextUtil {

    private SCContextUtil() {
        // prevent create instance
    }

    public static <T> T getBean(String name, Class<T> requiredType) {
        return DWModuleSpringUtils.getModuleSpringContext("scworker").getBean(name, requiredType);
    }
}
