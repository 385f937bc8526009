/*
 * Wires a dedicated MongoDB stack for the deployer database: a pooled MongoClient built from the
 * Spring Boot Mongo URI, a database factory bound to the configured deployerDatabase name, a
 * mapping converter and a MongoTemplate. Each bean is injected into the next by qualifier, so the
 * template reads and writes through that client and database. Mapping context and custom
 * conversions come from the MongoConfigurationSupport parent.
 */
package com.drarenor.athena.athena_deployer_service.config.mongodb;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.mongo.MongoProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.MongoDbFactory;
import org.springframework.data.mongodb.config.MongoConfigurationSupport;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.SimpleMongoClientDbFactory;
import org.springframework.data.mongodb.core.convert.DefaultDbRefResolver;
import org.springframework.data.mongodb.core.convert.DefaultMongoTypeMapper;
import org.springframework.data.mongodb.core.convert.MappingMongoConverter;

@Configuration
public class DeployerMongoConfig extends MongoConfigurationSupport {

    /**
     * Database name the factory opens; startup fails if spring.data.mongodb.deployerDatabase is
     * unset, since the placeholder has no default.
     */
    @Value("${spring.data.mongodb.deployerDatabase}")
    private String deployerDatabase;

    /**
     * 创建MongoClient客户端
     */
    @Bean
    public MongoClient deployerMongoClient(MongoProperties properties) {
        // The pool keeps 10 to 30 connections and retires each after at most 10 minutes of life or
        // idleness; when all 30 are busy a caller can wait up to 15 minutes for one.
        MongoClientSettings mongoClientSettings = MongoClientSettings.builder()
                .applyConnectionString(new ConnectionString(properties.getUri()))
                .applyToConnectionPoolSettings(builder -> builder.maxSize(30)
                        .minSize(10).maxWaitQueueSize(300) //连接池
                        .maxConnectionIdleTime(10, TimeUnit.MINUTES) //最大空闲时间
                        .maxConnectionLifeTime(10, TimeUnit.MINUTES) //连接池维护连接最大存活时间
                        .maxWaitTime(15, TimeUnit.MINUTES)) //获取连接的最大等待时间
                .build();

        return MongoClients.create(mongoClientSettings);
    }

    @Bean
    public MongoDbFactory deployerMongoDbFactory(@Qualifier("deployerMongoClient") MongoClient deployerMongoClient) {
        return new SimpleMongoClientDbFactory(deployerMongoClient, deployerDatabase);
    }

    @Bean
    public MappingMongoConverter mappingMongoConverter(@Qualifier("deployerMongoDbFactory") MongoDbFactory deployerMongoDbFactory) throws Exception {
        // The DbRef resolver uses the same factory, so referenced documents are loaded from the
        // deployer database.
        DefaultDbRefResolver dbRefResolver = new DefaultDbRefResolver(deployerMongoDbFactory);
        return getMappingMongoConverter(dbRefResolver);
    }

    private MappingMongoConverter getMappingMongoConverter(DefaultDbRefResolver dbRefResolver) throws ClassNotFoundException {
        MappingMongoConverter mappingConverter = new MappingMongoConverter(dbRefResolver, mongoMappingContext());
        // A null type key stops the converter from writing a _class field into stored documents,
        // so reads map by the target class alone.
        mappingConverter.setTypeMapper(new DefaultMongoTypeMapper(null));
        mappingConverter.setCustomConversions(customConversions());
        return mappingConverter;
    }

    //mongoTemplate
    @Bean
    public MongoTemplate deployerMongoTemplate(@Qualifier("deployerMongoDbFactory") MongoDbFactory deployerMongoDbFactory,
                                               MappingMongoConverter mappingMongoConverter) throws Exception {
        MongoTemplate mongoTemplate = new MongoTemplate(deployerMongoDbFactory, mappingMongoConverter);
        return mongoTemplate;
    }

    @Override
    protected String getDatabaseName() {
        // Fixed name required by the parent class; the factory above opens deployerDatabase, not
        // this value.
        return "deployer";
    }
}
