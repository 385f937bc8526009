package com.drarenor.athena.flowcontrol.intercept;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.HandlerMapping;

public abstract class HttpIntercept implements HandlerInterceptor {

    protected String getResourceName(HttpServletRequest request) {
        Object resourceNameObject = request.getAttribute(HandlerMapping.BEST_MATCHING_PATTERN_ATTRIBUTE);
        if (!(resourceNameObject instanceof String)) {
            return null;
        }
        return request.getMethod().toUpperCase() + ":" + resourceNameObject;
    }
}
