/*
 * Creates one MongoClient from spring.data.mongodb.uri and several MongoTemplate beans on it, each
 * bound to a different database, so they all share the client's connections. The template named
 * mongoTemplate, on the atmc database, is primary and is what plain by-type injection receives;
 * the others are picked by bean name, which is their method name.
 */
package com.drarenor.athena.atmc.config;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.data.mongodb.core.MongoTemplate;

@Configuration
public class MongoConfig {

    @Bean
    public MongoClient mongoClient(@Value("${spring.data.mongodb.uri}") String uri) {
        return MongoClients.create(uri);
    }

    @Primary
    @Bean
    public MongoTemplate mongoTemplate(MongoClient mongoClient) {
        return new MongoTemplate(mongoClient, "atmc");
    }

    @Bean
    public MongoTemplate apiLogMongoTemplate(MongoClient mongoClient) {
        return new MongoTemplate(mongoClient, "atmc_api_log");
    }

    @Bean
    public MongoTemplate atmcBkDatabaseMongoTemplate(MongoClient mongoClient) {
        return new MongoTemplate(mongoClient, "atmc_bk");
    }

    @Bean
    public MongoTemplate atmcCardBusinessMessageMongoTemplate(MongoClient mongoClient) {
        return new MongoTemplate(mongoClient, "atmc_card_business_message");
    }

    @Bean
    public MongoTemplate atmcDevopsMongoTemplate(MongoClient mongoClient) {
        return new MongoTemplate(mongoClient, "atmc_devops");
    }

    @Bean
    public MongoTemplate atmcHistoryDataMongoTemplate(MongoClient mongoClient) {
        return new MongoTemplate(mongoClient, "atmc_history_data");
    }

    @Bean
    public MongoTemplate atmcTempDataMongo(MongoClient mongoClient) {
        return new MongoTemplate(mongoClient, "atmc_temp_data");
    }

    @Bean
    public MongoTemplate demoDataDatabaseMongoTemplate(MongoClient mongoClient) {
        return new MongoTemplate(mongoClient, "atmc_demo_data");
    }
}
