/*
 * Builds seven MongoTemplate beans over the one injected MongoClient, each bound to its own
 * database whose name comes from a property with a default. The primary one is injected wherever a
 * MongoTemplate is requested without a qualifier; the others must be chosen by bean name, which is
 * the method name.
 */
package com.drarenor.athena.atdm.config;

import com.mongodb.client.MongoClient;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.data.mongodb.core.MongoTemplate;

/**
 * 各业务数据各用一个库，共用同一个mongo连接
 */
@Configuration
public class MongoConfig {

    @Primary
    @Bean
    public MongoTemplate mongoTemplate(MongoClient mongoClient, @Value("${spring.data.mongodb.database:atdm}") String database) {
        return new MongoTemplate(mongoClient, database);
    }

    @Bean
    public MongoTemplate recycleMongoTemplate(MongoClient mongoClient, @Value("${atdm.mongodb.recycle:atdm_recycle}") String database) {
        return new MongoTemplate(mongoClient, database);
    }

    @Bean
    public MongoTemplate terminateDataMongoTemplate(MongoClient mongoClient, @Value("${atdm.mongodb.terminateData:atdm_terminate_data}") String database) {
        return new MongoTemplate(mongoClient, database);
    }

    @Bean
    public MongoTemplate dataUniformityMongoTemplate(MongoClient mongoClient, @Value("${atdm.mongodb.dataUniformity:atdm_data_uniformity}") String database) {
        return new MongoTemplate(mongoClient, database);
    }

    @Bean
    public MongoTemplate tagMongoTemplate(MongoClient mongoClient, @Value("${atdm.mongodb.tag:atdm_tag}") String database) {
        return new MongoTemplate(mongoClient, database);
    }

    @Bean
    public MongoTemplate stateManagementMongoTemplate(MongoClient mongoClient, @Value("${atdm.mongodb.stateManagement:atdm_state_management}") String database) {
        return new MongoTemplate(mongoClient, database);
    }

    @Bean
    public MongoTemplate espRequestWorkItemTemplate(MongoClient mongoClient, @Value("${atdm.mongodb.espRequestWorkItem:atdm_esp_request_workitem}") String database) {
        return new MongoTemplate(mongoClient, database);
    }
}
