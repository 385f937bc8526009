/*
 * Gives access to the servlet request that Spring has bound to the current thread.
 */
package com.galritor.agile.spring.boot.webmvc.util;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class JaSpringServletUtil {

    private JaSpringServletUtil() {
    }

    /**
     * The request of the current thread, null outside a request.
     */
    public static HttpServletRequest getHttpServletRequest() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        // RequestContextHolder binds attributes per thread. Any thread without a binding, or with
        // non-servlet attributes, therefore gets null.
        return attributes instanceof ServletRequestAttributes ? ((ServletRequestAttributes) attributes).getRequest() : null;
    }
}
