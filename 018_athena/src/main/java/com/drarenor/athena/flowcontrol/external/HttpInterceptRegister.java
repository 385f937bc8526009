/*
 * Puts Sentinel flow control in front of every Spring MVC request by building a configured
 * interceptor and adding it to the given registry; requests that Sentinel blocks go to a custom
 * block-exception handler.
 */
package com.drarenor.athena.flowcontrol.external;

import com.alibaba.csp.sentinel.adapter.spring.webmvc.config.SentinelWebMvcConfig;
import com.drarenor.athena.flowcontrol.sentinel.exception.SentinelBlockExceptionHandle;
import com.drarenor.athena.flowcontrol.sentinel.intercept.SentinelWebIntercept;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;

/**
 * Http请求拦截器配置类
 */
public class HttpInterceptRegister {

    private static final Logger log = LoggerFactory.getLogger(HttpInterceptRegister.class);

    public static void registerFlowIntercept(InterceptorRegistry registry){
        SentinelWebMvcConfig config = new SentinelWebMvcConfig();
        // Resource names include the HTTP method, so GET and POST on one path are limited
        // separately.
        config.setHttpMethodSpecify(true);
        config.setBlockExceptionHandler(new SentinelBlockExceptionHandle());
        SentinelWebIntercept flowHttpIntercept = new SentinelWebIntercept(config);
        registry.addInterceptor(flowHttpIntercept)
                .addPathPatterns("/**");
        log.info("[Flow Control Starter] register FlowMvcIntercept with urlPatterns: /**.");
    }

}
