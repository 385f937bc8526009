/*
 * Registers a Sentinel web interceptor for every path. Resource names include the HTTP method, and
 * blocked requests go to SentinelBlockExceptionHandle. The class has no component annotation and
 * is created as a bean by FlowInitAutoConfiguration, so it takes effect only when flow control is
 * enabled.
 */
package com.drarenor.athena.flowcontrol.sentinel.intercept;

import com.alibaba.csp.sentinel.adapter.spring.webmvc.config.SentinelWebMvcConfig;
import com.drarenor.athena.flowcontrol.sentinel.exception.SentinelBlockExceptionHandle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

public class SentinelInterceptConfiguration implements WebMvcConfigurer {
    private static final Logger log = LoggerFactory.getLogger(SentinelInterceptConfiguration.class);

    @Override
    public void addInterceptors(InterceptorRegistry registry) {

        registerFlowIntercept(registry);

    }

    public void registerFlowIntercept(InterceptorRegistry registry) {
        SentinelWebMvcConfig config = new SentinelWebMvcConfig();
        // Sentinel's adapter then prefixes each resource name with the upper-case HTTP method, for
        // example GET:/hello, so rules must be keyed in that form.
        config.setHttpMethodSpecify(true);
        config.setBlockExceptionHandler(new SentinelBlockExceptionHandle());
        SentinelWebIntercept flowHttpIntercept = new SentinelWebIntercept(config);

        registry.addInterceptor(flowHttpIntercept).addPathPatterns("/**");

        log.info("[Flow Control Starter] register FlowMvcIntercept with urlPatterns: /**.");
    }

}
