/*
 * Registers the Sentinel HTTP interceptor with Spring MVC so that every incoming request passes
 * through flow-limit checks before its handler runs.
 */
package com.drarenor.athena.flowlimit.init;

import com.drarenor.athena.flowlimit.intercept.HttpIntercept;
import com.drarenor.athena.flowlimit.sentinel.intercept.SentinelHttpIntercept;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * http请求拦截
 *
 */
@Configuration
public class InitHttpIntercept implements WebMvcConfigurer  {

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        HttpIntercept httpIntercept = new SentinelHttpIntercept();
        registry.addInterceptor(httpIntercept).addPathPatterns("/**");
    }

}
