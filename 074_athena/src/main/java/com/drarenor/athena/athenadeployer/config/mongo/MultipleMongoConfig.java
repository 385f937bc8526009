package com.drarenor.athena.athenadeployer.config.mongo;

import com.drarenor.athena.conditional.DeployerDeploymentMode;
import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.MongoDatabaseFactory;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.SimpleMongoClientDatabaseFactory;

/**
 * Active in mergeMode and deployer_standalone, per DeployerDeploymentMode.
 */
@Configuration
@Conditional(DeployerDeploymentMode.class)
public class MultipleMongoConfig {

    @Autowired
    private MultipleMongoProperties mongoProperties;


    /**
     * Registered only when mongodb.ITDA.database is exactly itdadesigner; any other value or a
     * missing property leaves no itdaMongoTemplate bean.
     */
    @Bean(name = "itdaMongoTemplate")
    @ConditionalOnProperty(name = "mongodb.ITDA.database", havingValue = "itdadesigner")
    public MongoTemplate ITDAMongoTemplate(){
        // The factory and client are plain method calls rather than beans, so each template gets
        // its own client and the container does not close it.
        return new MongoTemplate(ITDAMongoDbFactory());
    }


    public MongoDatabaseFactory ITDAMongoDbFactory(){
        return new SimpleMongoClientDatabaseFactory(ITDAMmongoClient(),getITDAMDatabaseName());
    }

    /**
     * MongoDB client for the ITDA database
     */
    public MongoClient ITDAMmongoClient(){
        // Each call opens a separate pool of 10 to 30 connections, so calling this more than once
        // multiplies connections.
        MongoClientSettings mongoClientSettings = MongoClientSettings.builder()
                .applyConnectionString(new ConnectionString(mongoProperties.getItda().getUri()))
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
     * The database name required for the template.
     *
     * @return the configured ITDA database name
     */

    protected String getITDAMDatabaseName() {
        // If the ITDA properties are missing, this throws before the template is built.
        return mongoProperties.getItda().getDatabase();
    }


    /**
     * Unlike itdaMongoTemplate, this bean is unconditional whenever the configuration is active.
     */
    @Bean(name = "deployerMongoTemplate")
    public MongoTemplate deployerMongoTemplate(){
        return new MongoTemplate(deployerMongoDbFactory());
    }


    public MongoDatabaseFactory deployerMongoDbFactory(){
        // The factory is not a bean, so a registry lookup for deployerMongoDbFactory will not find
        // this one.
        return new SimpleMongoClientDatabaseFactory(deployerMmongoClient(),getdeployerMDatabaseName());
    }

    /**
     * MongoDB client for the deployer database
     */
    public MongoClient deployerMmongoClient(){
        MongoClientSettings mongoClientSettings = MongoClientSettings.builder()
                .applyConnectionString(new ConnectionString(mongoProperties.getDeployer().getUri()))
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
     * The database name required for the template.
     *
     * @return the configured deployer database name
     */
    protected String getdeployerMDatabaseName() {
        return mongoProperties.getDeployer().getDatabase();
    }


}
