/*
 * Plugs flow control into Spring MVC: when Spring calls addInterceptors during MVC setup, a
 * FlowWebIntercept built from a Sentinel web config is added for every request path. Instances
 * come from the bean in FlowInterceptAutoConfiguration, since this class carries no configuration
 * annotation.
 */
package com.drarenor.athena.flowcontrol.init;

import com.alibaba.csp.sentinel.adapter.spring.webmvc.config.SentinelWebMvcConfig;
import com.drarenor.athena.flowcontrol.sentinel.intercept.FlowWebIntercept;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

public class FlowInterceptConfiguration implements WebMvcConfigurer {

    private static final Logger log = LoggerFactory.getLogger(FlowInterceptConfiguration.class);
    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registerFlowIntercept(registry);
    }

    @ConditionalOnProperty(name = "flowControl.enable")
    public void registerFlowIntercept(InterceptorRegistry registry) {
        SentinelWebMvcConfig config = new SentinelWebMvcConfig();
        // Makes Sentinel prefix each resource name with the HTTP method, so GET and POST on one
        // URL get separate rules.
        config.setHttpMethodSpecify(true);
        FlowWebIntercept flowHttpIntercept = new FlowWebIntercept(config);
        registry.addInterceptor(flowHttpIntercept).addPathPatterns("/**");
        log.info("[Flow Control Starter] register FlowMvcIntercept with urlPatterns: /**.");
    }
}
