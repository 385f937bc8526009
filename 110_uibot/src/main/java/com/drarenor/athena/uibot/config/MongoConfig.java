/*
 * Defines four MongoTemplate beans, each built from its own URI and database properties through
 * createTemplate. tagMongoTemplate is marked Primary, so it is injected wherever a MongoTemplate
 * is requested without a qualifier. The other three must be selected by bean name.
 */
package com.drarenor.athena.uibot.config;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.data.mongodb.core.MongoTemplate;

/**
 * 各业务的 MongoDB: 标签定义、终止数据、AFC 报表、页面设计
 */
@Configuration
public class MongoConfig {

    @Primary
    @Bean("tagMongoTemplate")
    public MongoTemplate tagMongoTemplate(@Value("${spring.data.mongodb-tag.uri}") String uri,
                                          @Value("${spring.data.mongodb-tag.database}") String database) {
        return createTemplate(uri, database);
    }

    /**
     * As with the other beans, neither property has a default, so a missing property stops the
     * application context from starting.
     */
    @Bean("terminateDataMongoTemplate")
    public MongoTemplate terminateDataMongoTemplate(@Value("${spring.data.mongodb-terminate.uri}") String uri,
                                                    @Value("${spring.data.mongodb-terminate.database}") String database) {
        return createTemplate(uri, database);
    }

    @Bean("afcDataMongoTemplate")
    public MongoTemplate afcDataMongoTemplate(@Value("${spring.data.mongodb-afc.uri}") String uri,
                                              @Value("${spring.data.mongodb-afc.database}") String database) {
        return createTemplate(uri, database);
    }

    @Bean("designerMongoTemplate")
    public MongoTemplate designerMongoTemplate(@Value("${spring.data.mongodb-designer.uri}") String uri,
                                               @Value("${spring.data.mongodb-designer.database}") String database) {
        return createTemplate(uri, database);
    }

    private MongoTemplate createTemplate(String uri, String database) {
        // Each call opens its own MongoClient with its own connection pool, so the four templates
        // share no connections even when their URIs match.
        MongoClient client = MongoClients.create(uri);
        return new MongoTemplate(client, database);
    }
}
