/*
 * Registers UserTokenAuthenticationFilter for a web application and passes it the bound
 * athena.auth settings. The whole configuration is skipped when athena.auth.enable has any value
 * other than true, and it still applies when the property is absent.
 */
package com.drarenor.athena.appcore.config;

import com.drarenor.athena.appcore.auth.DwAthenaAuthProperties;
import com.drarenor.athena.appcore.auth.filter.UserTokenAuthenticationFilter;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Registers the user token filter unless {@code athena.auth.enable} is false.
 */
@Configuration
@ConditionalOnWebApplication
@ConditionalOnProperty(name = "athena.auth.enable", havingValue = "true", matchIfMissing = true)
@EnableConfigurationProperties(DwAthenaAuthProperties.class)
@AutoConfigureAfter(HttpClientConfig.class)
public class JwtAuthConfiguration {

    @Bean(value = "UserTokenAuthenticationFilter")
    public FilterRegistrationBean<UserTokenAuthenticationFilter> userTokenAuthenticationFilter(DwAthenaAuthProperties dwAthenaAuthProperties) {
        FilterRegistrationBean<UserTokenAuthenticationFilter> registration = new FilterRegistrationBean<>();
        registration.setFilter(new UserTokenAuthenticationFilter(dwAthenaAuthProperties));
        // Every request path goes through the filter.
        registration.addUrlPatterns("/*");
        registration.setName("UserTokenAuthenticationFilter");
        // Filter registrations run in ascending order, so Integer.MIN_VALUE + 1 places this filter
        // ahead of almost all others. Only a registration at MIN_VALUE itself can run before it.
        registration.setOrder(Integer.MIN_VALUE + 1);
        return registration;
    }
}
