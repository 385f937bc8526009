/*
 * Registers a default RestTemplate bean in the Spring context, built with the no-argument
 * constructor and no further settings.
 */
package com.drarenor.athena.ai.generate.tools.t100.config;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

/**
 * restTemplate配置类
 *
 */
@Configuration
public class RestTemplateConfig {

    /**
     * Registered only when no RestTemplate bean is already defined at the point this condition is
     * evaluated.
     */
    @Bean
    @ConditionalOnMissingBean(RestTemplate.class)
    public RestTemplate restTemplate(){
        RestTemplate restTemplate=new RestTemplate();
        return restTemplate;
    }
}
