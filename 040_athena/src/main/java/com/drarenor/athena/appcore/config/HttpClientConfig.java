/*
 * Builds the outgoing HTTP stack: an Apache HttpClient request factory, the token interceptor, and
 * a RestTemplate that combines the two. Each bean steps aside for one the application defines; the
 * factory is matched by type and the other two by bean name.
 */
package com.drarenor.athena.appcore.config;

import com.drarenor.athena.appcore.auth.RestTemplateAddTokenInterceptor;

import org.apache.http.impl.client.HttpClientBuilder;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * Pooled HTTP client and the RestTemplate that carries the caller's tokens to other services.
 */
@Configuration
public class HttpClientConfig {

    @Bean
    @ConditionalOnMissingBean
    public ClientHttpRequestFactory clientHttpRequestFactory() {
        // useSystemProperties lets standard JVM settings, such as http.proxyHost and
        // http.maxConnections, configure the client.
        return new HttpComponentsClientHttpRequestFactory(HttpClientBuilder.create().useSystemProperties().build());
    }

    @Bean
    @ConditionalOnMissingBean(name = "restTemplateAddTokenInterceptor")
    public RestTemplateAddTokenInterceptor restTemplateAddTokenInterceptor() {
        return new RestTemplateAddTokenInterceptor();
    }

    @Bean
    @ConditionalOnMissingBean(name = "restTemplate")
    public RestTemplate restTemplate(ClientHttpRequestFactory clientHttpRequestFactory,
                                     RestTemplateAddTokenInterceptor restTemplateAddTokenInterceptor) {
        RestTemplate restTemplate = new RestTemplate(clientHttpRequestFactory);
        // The interceptor goes into this template's own list, so only this RestTemplate forwards
        // the caller's tokens, not others built elsewhere.
        restTemplate.getInterceptors().add(restTemplateAddTokenInterceptor);
        return restTemplate;
    }
}
