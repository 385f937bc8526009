/*
 * Builds the declaring class name plus the method name of an intercepted call, without parameter
 * types, so overloads share one name.
 */
package com.galritor.agile.framework.core.util.bytecode.aop;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInvocation;

public class JaAopUtil {

    private JaAopUtil() {
    }

    /**
     * e.g. com.a.UserMapper.selectById
     */
    public static String getFullName(MethodInvocation invocation) {
        Method method = invocation.getMethod();
        return method.getDeclaringClass().getName() + "." + method.getName();
    }
}
