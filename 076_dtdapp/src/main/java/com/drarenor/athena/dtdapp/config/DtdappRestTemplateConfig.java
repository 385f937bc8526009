/*
 * Registers one default RestTemplate under the name dtdRestTemplate so callers can inject it by
 * that qualifier.
 */
package com.drarenor.athena.dtdapp.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@Configuration
public class DtdappRestTemplateConfig {

    @Bean("dtdRestTemplate")
    public RestTemplate dtdRestTemplate() {
        return new RestTemplate();
    }

}
