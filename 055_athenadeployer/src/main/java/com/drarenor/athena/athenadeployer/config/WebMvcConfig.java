/*
 * Registers a single CurThreadInterceptor, created here rather than taken from the Spring context.
 * No path patterns are given, so it applies to every path Spring MVC handles.
 */
package com.drarenor.athena.athenadeployer.config;

import com.drarenor.athena.athenadeployer.interceptor.CurThreadInterceptor;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class WebMvcConfig implements WebMvcConfigurer {

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(new CurThreadInterceptor());
        WebMvcConfigurer.super.addInterceptors(registry);
    }
}
