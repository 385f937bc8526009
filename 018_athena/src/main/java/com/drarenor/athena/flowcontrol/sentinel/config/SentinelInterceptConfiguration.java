package com.drarenor.athena.flowcontrol.sentinel.config;

import com.alibaba.csp.sentinel.adapter.spring.webmvc.config.SentinelWebMvcConfig;
import com.drarenor.athena.flowcontrol.sentinel.exception.SentinelExceptionHandle;
import com.drarenor.athena.flowcontrol.sentinel.intercept.SentinelWebIntercept;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Sentinel Web攔截器配置類
 * <p>
 * 此類別為Sentinel Web攔截器配置類，註冊API流量控制攔截器。
 * 攔截指定的urlPatterns。
 * </p>
 */
public class SentinelInterceptConfiguration implements WebMvcConfigurer {

    private static final Logger log = LoggerFactory.getLogger(SentinelInterceptConfiguration.class);


    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        //註冊流量控制攔截器 攔截指定urlPattern
        registerFlowIntercept(registry);
    }

    public void registerFlowIntercept(InterceptorRegistry registry) {
        SentinelWebMvcConfig config = new SentinelWebMvcConfig();
        // With the HTTP method specified, resource names carry the method, so GET and POST on the
        // same path get separate rules.
        config.setHttpMethodSpecify(true);//設置API流控授權模式是否要具體化到method
        config.setBlockExceptionHandler(new SentinelExceptionHandle());

        SentinelWebIntercept flowHttpIntercept = new SentinelWebIntercept(config);
        registry.addInterceptor(flowHttpIntercept).addPathPatterns("/**");
        log.info("[Flow Control Starter] register FlowMvcIntercept with urlPatterns: /**.");
    }
}
