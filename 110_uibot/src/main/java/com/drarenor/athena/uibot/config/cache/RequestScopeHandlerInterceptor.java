/*
 * Spring MVC interceptor whose only hook is afterCompletion: once a handled request finishes, it
 * calls clearCaches on the injected RequestScopedCacheManager.
 */
package com.drarenor.athena.uibot.config.cache;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 请求结束后清空请求级缓存
 **/
@Component
public class RequestScopeHandlerInterceptor implements HandlerInterceptor {

    private static final Logger log = LoggerFactory.getLogger(RequestScopeHandlerInterceptor.class);

    @Autowired
    private RequestScopedCacheManager requestScopedCacheManager;

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, @Nullable Exception ex) {
        // Spring calls afterCompletion whether the handler returned normally or threw, so clearing
        // runs even when ex is non-null.
        requestScopedCacheManager.clearCaches();
    }
}
