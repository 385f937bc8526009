/*
 * When flowControl.enable is true, registers a Sentinel-backed HTTP interceptor for every request
 * path, so each request passes through FlowHttpIntercept's preHandle and afterCompletion.
 */
package com.drarenor.athena.flowcontrol.init;

import com.drarenor.athena.flowcontrol.intercept.HttpIntercept;
import com.drarenor.athena.flowcontrol.sentinel.intercept.FlowHttpIntercept;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class InitHttpIntercept implements WebMvcConfigurer {

    @Value("${flowControl.enable:false}")
    private boolean flowControlEnable;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Reads the same property as InitFlowControl; when it is false no interceptor is added and
        // requests are never limited here.
        if (!flowControlEnable) {
            return;
        }
        //注册一个拦截器
        HttpIntercept limitIntercept = new FlowHttpIntercept();
        InterceptorRegistration registration = registry.addInterceptor(limitIntercept);
        //配置一个路径，那些路径可以使用拦截器
        registration.addPathPatterns("/**");
    }
}
