/*
 * Wires a dedicated MongoDB stack (client, database factory, mapping converter and template) for
 * repositories in the uibotTag repository package. It applies only when
 * spring.data.runtime.mongo-uibot-tag.uri is present, and its uri and database fields are bound
 * from that prefix. Data flows from the pooled client into the factory, and from there through the
 * converter into the template the repositories use. Bean-method calls inside the class are
 * proxied, so they return the existing singletons.
 */
package com.drarenor.athena.athenadeployer.config.mongo.runtime;

import com.drarenor.athena.config.ExtendSimpleMongoRepository;
import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import java.util.concurrent.TimeUnit;

import lombok.Data;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.MongoDatabaseFactory;
import org.springframework.data.mongodb.config.MongoConfigurationSupport;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.SimpleMongoClientDatabaseFactory;
import org.springframework.data.mongodb.core.convert.DbRefResolver;
import org.springframework.data.mongodb.core.convert.DefaultDbRefResolver;
import org.springframework.data.mongodb.core.convert.DefaultMongoTypeMapper;
import org.springframework.data.mongodb.core.convert.MappingMongoConverter;
import org.springframework.data.mongodb.core.mapping.MongoMappingContext;
import org.springframework.data.mongodb.repository.config.EnableMongoRepositories;

/**
 * uibot tag mongo config
 */
@Data
@Configuration
@EnableMongoRepositories(basePackages = UibotTagMongodbConfig.BASE_PACKAGE, repositoryBaseClass = ExtendSimpleMongoRepository.class,
        mongoTemplateRef = "uibotTagMongoTemplate")
@ConfigurationProperties(prefix = "spring.data.runtime.mongo-uibot-tag")
@ConditionalOnProperty(prefix = "spring.data.runtime.mongo-uibot-tag", name = "uri")
public class UibotTagMongodbConfig extends MongoConfigurationSupport {

    /**
     * Each repository interface here is created on ExtendSimpleMongoRepository and uses the
     * uibotTagMongoTemplate bean.
     */
    public static final String BASE_PACKAGE = "com.drarenor.athena.mongodb.uibotTag.repository";

    public static final String MONGO_TEMPLATE_REF = "mongoUibotTagTemplate";

    /**
     * Required for this configuration to load at all. A value that ConnectionString cannot parse
     * stops client creation.
     */
    private String uri;

    private String database;

    @Bean("uibotTagMongoClient")
    public MongoClient mongoClient() {
        // These pool limits replace any given in the uri, because they are applied second. There
        // are 10 to 30 connections, closed after 10 idle minutes or 10 minutes of life, and at
        // most a 15-minute wait for a free one.
        MongoClientSettings mongoClientSettings = MongoClientSettings.builder()
                .applyConnectionString(new ConnectionString(uri))
                .applyToConnectionPoolSettings(builder ->
                        builder.maxSize(30)
                                .minSize(10)
                                .maxConnectionIdleTime(10, TimeUnit.MINUTES)
                                .maxConnectionLifeTime(10, TimeUnit.MINUTES)
                                .maxWaitTime(15, TimeUnit.MINUTES)
                ).build();
        return MongoClients.create(mongoClientSettings);
    }

    @Bean("uibotTagMongoMappingContext")
    public MongoMappingContext mongoMappingContext() {
        MongoMappingContext mappingContext = new MongoMappingContext();
        return mappingContext;
    }

    @Bean("uibotTagMongoDbFactory")
    public MongoDatabaseFactory mongoDbFactory() {
        // Gets the uibotTagMongoClient bean through the proxy. An empty or missing database name
        // makes the factory fail at startup.
        return new SimpleMongoClientDatabaseFactory(mongoClient(), this.getDatabaseName());
    }

    @Bean("uibotTagMongoTemplate")
    public MongoTemplate mongoTemplate(@Qualifier("uibotTagMongoDbFactory") MongoDatabaseFactory mongoDbFactory,
                                       @Qualifier("uibotTagMongoMappingContext") MongoMappingContext mongoMappingContext) {
        // The first argument comes from the proxied factory method and the second from the
        // converter bean.
        return new MongoTemplate(mongoDbFactory(), mappingMongoConverter(mongoDbFactory, mongoMappingContext));
    }

    @Bean("uibotTagMappingMongoConverter")
    public MappingMongoConverter mappingMongoConverter(@Qualifier("uibotTagMongoDbFactory") MongoDatabaseFactory mongoDbFactory,
                                                       @Qualifier("uibotTagMongoMappingContext") MongoMappingContext mongoMappingContext) {
        DbRefResolver dbRefResolver = new DefaultDbRefResolver(mongoDbFactory());
        MappingMongoConverter converter = new MappingMongoConverter(dbRefResolver, mongoMappingContext());
        // A null key turns off type hints, so documents hold only mapped properties.
        converter.setTypeMapper(new DefaultMongoTypeMapper(null));
        // Applies the inherited customConversions, which are the defaults unless overridden.
        converter.setCustomConversions(customConversions());
        return converter;
    }

    /**
     * Implements the abstract name lookup with the bound database property.
     */
    @Override
    protected String getDatabaseName() {
        return this.database;
    }
}
