package com.drarenor.athena.ania.configuration;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The Apache HTTP client of the YunXin IM calls.
 */
@Configuration
public class ImHttpClientConfig {

    @Bean
    public HttpClient httpClient() {
        // createSystem reads JVM system properties, such as proxy settings, when building the
        // client.
        return HttpClients.createSystem();
    }
}
