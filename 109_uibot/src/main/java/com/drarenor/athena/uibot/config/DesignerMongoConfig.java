/*
 * Creates a separate MongoTemplate for the userdefined database, built from its own connection URI
 * and database name properties.
 */
package com.drarenor.athena.uibot.config;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.MongoClient;
import com.mongodb.client.internal.MongoClientImpl;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.core.MongoTemplate;

/**
 * userdefined库的MongoTemplate配置
 */
@Configuration
public class DesignerMongoConfig {
    /**
     * Both properties must be defined, otherwise the placeholders fail to resolve at startup.
     */
    @Value("${spring.data.mongodb-userdefined.uri}")
    private String uriUserdefined;

    @Value("${spring.data.mongodb-userdefined.database}")
    private String databaseUserdefined;

    /**
     * Registered under this name so that injection points can select it by qualifier.
     */
    @Bean("userdefinedMongoTemplate")
    public MongoTemplate userdefinedMongoTemplate(){
        // The client settings come only from the URI; null is passed as the second constructor
        // argument.
        MongoClient client =  new MongoClientImpl (
                MongoClientSettings.builder().applyConnectionString(new ConnectionString(uriUserdefined)).build(),
                null
        );
        MongoTemplate msgMongoTemplate = new MongoTemplate(client, databaseUserdefined);
        return msgMongoTemplate;
    }
}
