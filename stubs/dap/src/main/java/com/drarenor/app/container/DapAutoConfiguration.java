// A stand-in for the platform's DAP framework: the framework beans every program gets: the Spring context holder, the HTTP retry manager with
// its request retry handler and response retry strategy, and the DWHttpClient built on them.
package com.drarenor.app.container;

import com.drarenor.app.module.spring.SpringContextUtils;
import com.drarenor.http.client.DWDefaultAPIResponseRetryStrategy;
import com.drarenor.http.client.DWDefaultHttpRequestRetryHandler;
import com.drarenor.http.client.DWHTTPHostAppIdMapMapper;
import com.drarenor.http.client.DWHTTPHostAppIdMapper;
import com.drarenor.http.client.DWHttpClient;
import com.drarenor.http.client.DWHttpRetryManager;
import com.drarenor.http.client.DWHttpRetryProperties;
import com.drarenor.http.client.config.DWHttpRetryConfigProvider;
import com.drarenor.http.client.config.apollo.DWApolloHttpAPIInfoProvider;

import java.util.Collections;

import org.apache.http.impl.client.HttpClients;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration(proxyBeanMethods = false)
public class DapAutoConfiguration {

    @Bean("dw-springContextUtils")
    public static SpringContextUtils dwSpringContextUtils() {
        return new SpringContextUtils();
    }

    @Bean("dw-httpclient-retry-config-provider")
    @ConditionalOnMissingBean
    public DWHttpRetryConfigProvider dwHttpRetryConfigProvider(Environment environment) {
        return new DWHttpRetryConfigProvider(environment);
    }

    @Bean("dw-httpclient-retry-manager")
    @ConditionalOnMissingBean
    public DWHttpRetryManager dwHttpRetryManager(DWHttpRetryConfigProvider retryConfigProvider,
                                                 ObjectProvider<DWHTTPHostAppIdMapper> hostAppIdMapper,
                                                 ObjectProvider<DWHttpRetryProperties> retryProperties) {
        return new DWHttpRetryManager(retryConfigProvider, new DWApolloHttpAPIInfoProvider(),
                hostAppIdMapper.getIfAvailable(() -> new DWHTTPHostAppIdMapMapper(Collections.emptyMap())),
                retryProperties.getIfAvailable(DWHttpRetryProperties::new));
    }

    @Bean("dw-httpclient-request-retry-handler")
    public DWDefaultHttpRequestRetryHandler dwHttpRequestRetryHandler(DWHttpRetryManager retryManager) {
        return new DWDefaultHttpRequestRetryHandler(retryManager);
    }

    @Bean("dw-httpclient-response-retry-strategy")
    public DWDefaultAPIResponseRetryStrategy dwAPIResponseRetryStrategy(DWHttpRetryManager retryManager) {
        return new DWDefaultAPIResponseRetryStrategy(retryManager);
    }

    @Bean("dw-httpclient")
    @ConditionalOnMissingBean
    public DWHttpClient dwHttpClient(@Qualifier("dw-httpclient-request-retry-handler") DWDefaultHttpRequestRetryHandler retryHandler,
                                     @Qualifier("dw-httpclient-response-retry-strategy") DWDefaultAPIResponseRetryStrategy retryStrategy) {
        return new DWHttpClient(HttpClients.custom().useSystemProperties()
                .setRetryHandler(retryHandler).setServiceUnavailableRetryStrategy(retryStrategy).build());
    }
}
