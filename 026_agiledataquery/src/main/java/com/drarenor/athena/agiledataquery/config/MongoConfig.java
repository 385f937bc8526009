/*
 * Defines two MongoTemplate beans. The primary one uses the auto-configured database factory and
 * converter. The tenant one is built from its own URI.
 */
package com.drarenor.athena.agiledataquery.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.data.mongodb.MongoDatabaseFactory;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.SimpleMongoClientDatabaseFactory;
import org.springframework.data.mongodb.core.convert.MongoConverter;

/**
 * mongoTemplate: system and product data (spring.data.mongodb.uri); mongoTemplateTenant: tenant data (mongodb.tenant.uri).
 */
@Configuration
public class MongoConfig {

    @Primary
    @Bean("mongoTemplate")
    public MongoTemplate mongoTemplate(MongoDatabaseFactory mongoDatabaseFactory, MongoConverter mongoConverter) {
        return new MongoTemplate(mongoDatabaseFactory, mongoConverter);
    }

    @Bean("mongoTemplateTenant")
    public MongoTemplate mongoTemplateTenant(@Value("${mongodb.tenant.uri}") String uri) {
        // This template is built with its own default converter, not the shared MongoConverter, so
        // conversions registered on that converter do not apply to tenant data.
        return new MongoTemplate(new SimpleMongoClientDatabaseFactory(uri));
    }
}
