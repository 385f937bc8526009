/*
 * Exposes a single MongoTemplate, built on Spring's Mongo database factory and converter, under
 * two bean names, so injection by either name gets the same instance.
 */
package com.drarenor.athena.adt.app.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.MongoDatabaseFactory;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.convert.MongoConverter;

/**
 * 问答日志与快照图表共用 spring.data.mongodb 的库
 */
@Configuration
public class MongoConfig {

    @Bean(name = {"mongoTemplate", "mongoAgileDataLogTemplate"})
    public MongoTemplate mongoTemplate(MongoDatabaseFactory mongoDatabaseFactory, MongoConverter mongoConverter) {
        return new MongoTemplate(mongoDatabaseFactory, mongoConverter);
    }
}
