/*
 * Gives static access to the servlet request and response bound to the current thread by Spring's
 * RequestContextHolder.
 */
package com.drarenor.athena.ania.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class HttpServerletUtil {

    /**
     * 获取当前请求
     * @return
     */
    public static HttpServletRequest getRequest() {
        // currentRequestAttributes throws IllegalStateException when no request is bound, for
        // example on a background thread, and the cast fails if the bound attributes are not
        // servlet-based.
        RequestAttributes requestAttributes = RequestContextHolder.currentRequestAttributes();
        HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
        return request;
    }

    /**
     * 获取当前请求的响应
     * @return
     */
    public static HttpServletResponse getResponse() {
        RequestAttributes requestAttributes = RequestContextHolder.currentRequestAttributes();
        // The response can be null when the attributes were bound with a request only.
        HttpServletResponse response = ((ServletRequestAttributes)requestAttributes).getResponse();
        return response;
    }

}
