/*
 * Registers the request-scope interceptor with Spring MVC so that it runs around every handled
 * request. That is how RequestScopedCacheManager's per-thread caches are dropped between requests.
 */
package com.drarenor.athena.uibot.config;

import com.drarenor.athena.uibot.config.cache.RequestScopeHandlerInterceptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class WebMvcConfig implements WebMvcConfigurer {

    @Autowired
    private RequestScopeHandlerInterceptor requestScopeHandlerInterceptor;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // 请求结束后清空请求级缓存
        registry.addInterceptor(requestScopeHandlerInterceptor).addPathPatterns("/**");
    }
}
