/*
 * Registers a servlet filter for every URL of a web application, but only when athena.auth.enable
 * is set to the string false; if the property is absent the configuration is skipped.
 */
package com.drarenor.athena.uibot.config;

import com.drarenor.athena.appcore.config.HttpClientConfig;
import com.drarenor.athena.uibot.chain.MockUserTokenAuthenticationFilter;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@ConditionalOnWebApplication
@ConditionalOnProperty(name = "athena.auth.enable",havingValue = "false")
@AutoConfigureAfter(HttpClientConfig.class)
@Configuration
public class MockJwtAuthConfiguration {

    /**
     * @methodName: traceFilterRegistration
     * @description: 注册模拟jwt鉴权过滤器
     */
    @Bean(value = "UserTokenAuthenticationFilter")
    public FilterRegistrationBean traceFilterRegistration() {
        FilterRegistrationBean registration = new FilterRegistrationBean();
        registration.setFilter(new MockUserTokenAuthenticationFilter());
        registration.addUrlPatterns("/*");
        // The registration name matches the bean name, UserTokenAuthenticationFilter.
        registration.setName("UserTokenAuthenticationFilter");
        // MIN_VALUE + 1 places this filter just after any filter with order Integer.MIN_VALUE,
        // ahead of all others with higher order values.
        registration.setOrder(Integer.MIN_VALUE + 1);
        return registration;
    }
}
