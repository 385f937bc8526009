/*
 * Binds properties under the rest-url prefix to these fields through Spring Boot's relaxed
 * binding; any property that is absent leaves its field null.
 */
package com.drarenor.athena.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@Data
@ConfigurationProperties(prefix = "rest-url")
public class RestUrlConfig {

    private String appToken;

    private String appSecret;
    private String knowledgeGraph;
    private String scrumbi;
    private String smartdata;
    private String airh;
    private String privateAi;
    private String langchain4jUrl;
}
