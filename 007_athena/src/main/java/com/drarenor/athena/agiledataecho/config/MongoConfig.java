/*
 * Builds the MongoClient bean from the bound spring.data.mongodb properties; determineUri falls
 * back to a default when no uri is set.
 */
package com.drarenor.athena.agiledataecho.config;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import org.springframework.boot.autoconfigure.mongo.MongoProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Mongo客户端：MongoAutoConfiguration 已排除，由此按 spring.data.mongodb.uri 建立；
 * mongoTemplate 由 Spring Data 的自动配置在此客户端上生成
 */
@Configuration
@EnableConfigurationProperties(MongoProperties.class)
public class MongoConfig {

    /**
     * destroyMethod close makes the context shut the client and its connection pool down on
     * shutdown.
     */
    @Bean(destroyMethod = "close")
    public MongoClient mongoClient(MongoProperties mongoProperties) {
        return MongoClients.create(mongoProperties.determineUri());
    }
}
