/*
 * Caches a computed value under a key in the current web request's attributes, so each key is
 * computed once per request.
 */
package com.drarenor.athena.utils;

import java.util.function.Function;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * 同一请求内共享的数据；不在请求内时直接计算
 */
public class RequestShareUtil {

    public static Object computeIfAbsent(String key, Function<String, Object> mappingFunction) {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (attributes == null) {
            // Outside a request nothing is cached, so every call runs the mapping function again.
            return mappingFunction.apply(key);
        }
        Object value = attributes.getAttribute(key, RequestAttributes.SCOPE_REQUEST);
        // A null result never counts as cached, because the next call also reads null and computes
        // again.
        if (value == null) {
            value = mappingFunction.apply(key);
            attributes.setAttribute(key, value, RequestAttributes.SCOPE_REQUEST);
        }
        return value;
    }
}
