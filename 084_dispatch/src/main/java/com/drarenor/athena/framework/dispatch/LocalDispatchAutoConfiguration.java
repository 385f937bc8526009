/*
 * In a servlet web app with athena.dispatch.enable=true, adds one LocalDispatcherInterceptor to
 * each RestTemplate bean and makes the DispatcherServlet start with the container. The interceptor
 * is built from the web context, the request mapping, the DispatcherServlet and
 * RestLocalProperties, and is attached only once all singletons exist.
 */
package com.drarenor.athena.framework.dispatch;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.autoconfigure.web.servlet.DispatcherServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * 为应用中的RestTemplate加上本地调用拦截器
 */
@Configuration
@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
@ConditionalOnProperty(prefix = "athena.dispatch", name = "enable", havingValue = "true")
@Import(RestLocalProperties.class)
public class LocalDispatchAutoConfiguration {

    @Bean
    public SmartInitializingSingleton localDispatcherRestTemplates(ObjectProvider<RestTemplate> restTemplates, WebApplicationContext context,
                                                                   @Qualifier("requestMappingHandlerMapping") RequestMappingHandlerMapping mapping,
                                                                   DispatcherServlet dispatcherServlet, RestLocalProperties properties) {
        LocalDispatcherInterceptor interceptor = new LocalDispatcherInterceptor(context, mapping, dispatcherServlet, properties);
        // Running after every singleton is instantiated means RestTemplates declared anywhere are
        // already built; the one shared interceptor is appended after any interceptors they
        // already have, in the beans' order.
        return () -> restTemplates.orderedStream().forEach(restTemplate -> restTemplate.getInterceptors().add(interceptor));
    }

    /**
     * 拦截器直接调用DispatcherServlet，需在容器启动时即完成初始化
     */
    @Bean
    public static BeanPostProcessor localDispatcherServletLoadOnStartup() {
        // Declared static so Spring can create this post-processor early, without first building
        // the configuration class.
        return new BeanPostProcessor() {
            @Override
            public Object postProcessBeforeInitialization(Object bean, String beanName) {
                // Only the registration bean is touched; a positive load-on-startup makes the
                // servlet container set up the DispatcherServlet at startup instead of on its
                // first request.
                if (bean instanceof DispatcherServletRegistrationBean) {
                    ((DispatcherServletRegistrationBean) bean).setLoadOnStartup(1);
                }
                return bean;
            }
        };
    }
}
