/*
 * Registers one plain RestTemplate bean with default settings, so other beans can have it injected
 * for HTTP calls.
 */
package com.drarenor.athena.agiledataquery.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@Configuration
public class RestTemplateConfig {

    @Bean
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }
}
