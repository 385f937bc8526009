/*
 * Builds the Mongo setup for the deployer service when DeployerServiceDeploymentMode matches. It
 * creates one pooled MongoClient from the standard Mongo URI. On that client it builds a database
 * factory bound to the database named by spring.data.mongodb.deployerDatabase. It then adds a
 * mapping converter whose DBRef resolver reads through that factory, and a MongoTemplate that
 * joins the factory and the converter. Each bean receives the previous one by qualifier, so the
 * client, factory, converter and template all target the same database.
 */
package com.drarenor.athena.athena_deployer_service.config.mongo;

import com.drarenor.athena.conditional.DeployerServiceDeploymentMode;
import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.mongo.MongoProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.MongoDatabaseFactory;
import org.springframework.data.mongodb.config.MongoConfigurationSupport;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.SimpleMongoClientDatabaseFactory;
import org.springframework.data.mongodb.core.convert.DefaultDbRefResolver;
import org.springframework.data.mongodb.core.convert.MappingMongoConverter;

@Configuration
@Conditional(DeployerServiceDeploymentMode.class)
public class DeployerServiceMongoConfig extends MongoConfigurationSupport {

    /**
     * Resolved once at startup; it has no default, so the configuration fails to start if the
     * property is missing.
     */
    @Value("${spring.data.mongodb.deployerDatabase}")
    private String deployerDatabase;

    /**
     * MongoDB client for the deployer service, built from the standard Mongo URI with a custom connection pool.
     */
    @Bean
    public MongoClient deployerMongoClient(MongoProperties properties) {
        // With these pool limits the driver keeps at least 10 and at most 30 connections. A caller
        // that finds all 30 busy waits up to 15 minutes before failing, and a connection is
        // retired once it reaches 10 minutes of age or 10 minutes of idleness.
        MongoClientSettings mongoClientSettings = MongoClientSettings.builder()
                .applyConnectionString(new ConnectionString(properties.getUri()))
                .applyToConnectionPoolSettings(builder -> builder
                        .maxSize(30)         // Setting the maximum number of connections
                        .minSize(10)                    // Setting Minimum Number of Connections
                        .maxConnectionIdleTime(10, TimeUnit.MINUTES) // Setting the maximum idle time of a connection
                        .maxConnectionLifeTime(10, TimeUnit.MINUTES)      // Setting the maximum lifetime of a connection
                        .maxWaitTime(15, TimeUnit.MINUTES))                 // Setting Maximum waiting time to get a connection
                .build();
        return MongoClients.create(mongoClientSettings);
    }

    /**
     * Database factory for the deployer database.
     */
    @Bean
    public MongoDatabaseFactory deployerMongoDbFactory(@Qualifier("deployerMongoClient") MongoClient deployerMongoClient) {
        return new SimpleMongoClientDatabaseFactory(deployerMongoClient, deployerDatabase);
    }

    /**
     * Mapping converter resolving DBRefs against the deployer database.
     */
    @Bean
    public MappingMongoConverter mappingMongoConverter(@Qualifier("deployerMongoDbFactory") MongoDatabaseFactory deployerMongoDbFactory) throws Exception {
        // DBRefs in mapped documents are fetched through the deployer factory, so referenced
        // documents are read from the same deployer database.
        return getMappingMongoConverter(new DefaultDbRefResolver(deployerMongoDbFactory));
    }

    private MappingMongoConverter getMappingMongoConverter(DefaultDbRefResolver defaultDbRefResolver) throws ClassNotFoundException{
        // The mapping context, custom conversions and managed types come from
        // MongoConfigurationSupport; its entity scanning is what can raise ClassNotFoundException.
        MappingMongoConverter converter = new MappingMongoConverter(defaultDbRefResolver, mongoMappingContext(customConversions(), mongoManagedTypes()));
        return converter;
    }

    @Bean
    public MongoTemplate deployerMongoTemplate(@Qualifier("deployerMongoDbFactory") MongoDatabaseFactory deployerMongoDbFactory,
                                          MappingMongoConverter mappingMongoConverter) throws Exception {
        return new MongoTemplate(deployerMongoDbFactory,mappingMongoConverter);
    }

    @Override
    protected String getDatabaseName() {
        // A fixed name that MongoConfigurationSupport requires; the beans above use
        // deployerDatabase instead, so the two can differ.
        return "deployer";
    }
}
