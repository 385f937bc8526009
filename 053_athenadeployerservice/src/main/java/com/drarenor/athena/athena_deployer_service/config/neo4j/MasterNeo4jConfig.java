/*
 * Creates the default Neo4j beans (driver, client, template, session and transaction manager) from
 * the spring.neo4j properties. Each bean is @Primary, so an injection point without a @Qualifier
 * receives these rather than the domain2 set. Every other bean is built on the single driver, and
 * the template also needs the transaction manager, which Spring therefore creates first.
 */
package com.drarenor.athena.athena_deployer_service.config.neo4j;

import java.util.concurrent.TimeUnit;

import org.neo4j.driver.AuthTokens;
import org.neo4j.driver.Config;
import org.neo4j.driver.Driver;
import org.neo4j.driver.GraphDatabase;
import org.neo4j.driver.Session;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.neo4j.Neo4jProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.data.neo4j.core.Neo4jClient;
import org.springframework.data.neo4j.core.Neo4jTemplate;
import org.springframework.data.neo4j.core.mapping.Neo4jMappingContext;
import org.springframework.data.neo4j.core.transaction.Neo4jTransactionManager;

/**
 * Neo4j数据库配置
 */
@Configuration
public class MasterNeo4jConfig {

    public static final String TRANSACTION_MANAGER = "transactionManager";
    public static final String NEO4J_DRIVER_SESSION = "driverSession";
    public static final String NEO4J_DRIVER = "driver";
    public static final String NEO4J_CLIENT = "neo4jClient";
    public static final String NEO4J_TEMPLATE = "neo4jTemplate";

    static final String BASE_PACKAGE = "com.drarenor.athena.athena_deployer_service.neo4jbasepkg.master";

    @Primary
    @Bean(name = "neo4jProperties")//该注解的作用是把该来的bean注入spring容器当中.
    @ConfigurationProperties("spring.neo4j") //加载配置文件配置项中的值
    public Neo4jProperties neo4jProperties() {
        return new Neo4jProperties();
    }

    @Primary
    @Bean(name = "driver")
    public Driver driver() {
        // Same pool settings as the domain2 driver: 10 s to connect, a liveness check after 2 idle
        // minutes, a 4-minute connection lifetime, 50 connections, and a 1-minute acquisition
        // wait.
        Config config = Config.builder()
                .withConnectionTimeout(10, TimeUnit.SECONDS)
                .withConnectionLivenessCheckTimeout(2, TimeUnit.MINUTES)
                .withMaxConnectionLifetime(4, TimeUnit.MINUTES)
                .withMaxConnectionPoolSize(50)
                .withConnectionAcquisitionTimeout(1, TimeUnit.MINUTES)
                .build();

        // Unlike the domain2 driver, no connectivity check runs here, so an unreachable server
        // shows up only on first use.
        return GraphDatabase.driver(neo4jProperties().getUri(), AuthTokens.basic(neo4jProperties().getAuthentication().getUsername(), neo4jProperties().getAuthentication().getPassword()), config);
    }

    @Primary
    @Bean(name = "neo4jClient")
    public Neo4jClient neo4jClient(@Qualifier("driver") Driver driver) {
        return Neo4jClient.create(driver);
    }

    @Primary
    @Bean(name = "neo4jTemplate")
    public Neo4jTemplate neo4jTemplate(@Qualifier("neo4jClient") Neo4jClient neo4jClient, @Qualifier("transactionManager") Neo4jTransactionManager transactionManager) {
        // The template combines this client and the master transaction manager with a fresh
        // mapping context of its own.
        return new Neo4jTemplate(neo4jClient, new Neo4jMappingContext(), transactionManager);
    }

    @Primary
    @Bean(name = "driverSession")
    public Session neo4jSession(@Qualifier("driver") Driver driver) {
        // One session is opened when the bean is created and is then shared by every bean that
        // injects driverSession.
        return driver.session();
    }

    @Primary
    @Bean(name = "transactionManager")
    public Neo4jTransactionManager neo4jTransactionManager(@Qualifier("driver") Driver driver) {
        return new Neo4jTransactionManager(driver);
    }
}
