/*
 * Exposes one shared WebClient.Builder bean, so customisations one consumer applies to it are seen
 * by every other consumer that injects it.
 */
package com.drarenor.athena.ania.configuration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.reactive.function.client.WebClient;

@Configuration
public class RestTemplateConfig {

    @Bean
    public WebClient.Builder webClientBuilder() {
        return WebClient.builder();
    }

}
