/*
 * Builds three MongoTemplate beans, each on its own MongoClient with retryable writes off and a
 * fresh MongoInterceptor attached to log its commands. The primary semcMessageMongoTemplate uses
 * spring.data.mongodb.uri and its database. mongoTemplate and asaMongoTemplate both point at
 * spring.data.mongodb1, but each holds a separate client and connection pool.
 */
package com.drarenor.athena.ania.configuration;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.MongoClient;
import com.mongodb.client.internal.MongoClientImpl;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.data.mongodb.core.MongoTemplate;

@Configuration
public class MongoTemplateConfig {

    @Value("${spring.data.mongodb.uri}")
    private String uriLog;

    @Value("${spring.data.mongodb.database}")
    private String databaseMessage;

    @Value("${spring.data.mongodb1.uri}")
    private String asaUri;

    @Value("${spring.data.mongodb1.database}")
    private String asaDatabase;


    @Primary
    @Bean("semcMessageMongoTemplate")
    public MongoTemplate semcMessageMongoTemplate() {
        MongoInterceptor listener = new MongoInterceptor();
        // The second constructor argument, driver information, is passed as null.
        // retryWrites(false) is set before the connection string is applied, so a retryWrites
        // option given in the URI takes precedence.
        MongoClient client = new MongoClientImpl(MongoClientSettings.builder()
                .retryWrites(false)
                .applyConnectionString(new ConnectionString(uriLog))
                .addCommandListener(listener)
                .build(), null);
        MongoTemplate mongoTemplate = new MongoTemplate(client, databaseMessage);
        return mongoTemplate;
    }

    @Bean("mongoTemplate")
    public MongoTemplate mongoTemplate() {
        MongoInterceptor listener = new MongoInterceptor();
        MongoClient client = new MongoClientImpl(MongoClientSettings.builder()
                .retryWrites(false)
                .applyConnectionString(new ConnectionString(asaUri))
                .addCommandListener(listener)
                .build(), null);
        MongoTemplate mongoTemplate = new MongoTemplate(client, asaDatabase);
        return mongoTemplate;
    }

    /**
     * Uses the same URI and database as mongoTemplate; callers reach it by the name
     * asaMongoTemplate.
     */
    @Bean("asaMongoTemplate")
    public MongoTemplate asaMongoTemplate() {
        MongoInterceptor listener = new MongoInterceptor();
        MongoClient client = new MongoClientImpl(MongoClientSettings.builder()
                .retryWrites(false)
                .applyConnectionString(new ConnectionString(asaUri))
                .addCommandListener(listener)
                .build(), null);
        MongoTemplate mongoTemplate = new MongoTemplate(client, asaDatabase);
        return mongoTemplate;
    }
}
