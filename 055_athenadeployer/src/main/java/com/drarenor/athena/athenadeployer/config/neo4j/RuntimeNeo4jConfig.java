/*
 * Builds the runtime database's driver, client, template, session and transaction manager from the
 * spring.data.runtime.neo4j.* properties. The driver, session and transaction manager are
 * @Primary, so unqualified injections of those types, here and elsewhere, resolve to these beans.
 * Bean-method calls such as neo4jProperties() go through the @Configuration proxy and return the
 * one shared properties bean.
 */
package com.drarenor.athena.athenadeployer.config.neo4j;

import org.neo4j.driver.AuthTokens;
import org.neo4j.driver.Driver;
import org.neo4j.driver.GraphDatabase;
import org.neo4j.driver.Session;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.neo4j.Neo4jProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.neo4j.core.Neo4jClient;
import org.springframework.data.neo4j.core.Neo4jTemplate;
import org.springframework.data.neo4j.core.transaction.Neo4jTransactionManager;
import org.springframework.data.neo4j.repository.config.EnableNeo4jRepositories;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * Second Neo4j connection for the runtime repositories, created only when
 * spring.data.runtime.neo4j.uri is set. Repositories under BASE_PACKAGE use the runtime
 * transaction manager.
 */
@Configuration
@EnableTransactionManagement
@EnableNeo4jRepositories(basePackages = {RuntimeNeo4jConfig.BASE_PACKAGE}
        , transactionManagerRef = RuntimeNeo4jConfig.TRANSACTION_MANAGER, neo4jTemplateRef = "runtimeNeo4jTemplate")
@ConditionalOnProperty(prefix = "spring.data.runtime.neo4j", name = "uri")

public class RuntimeNeo4jConfig {

    // TRANSACTION_MANAGER must match the runtimeTransactionManager bean name below, which the
    // annotation's transactionManagerRef points at, and NEO4J_DRIVER_SESSION likewise matches
    // runtimeDriverSession.
    public static final String SESSION_FACTORY = "runtimeSessionFactory";
    public static final String TRANSACTION_MANAGER = "runtimeTransactionManager";
    public static final String Neo4j_SESSION = "runtimeSession";
    public static final String NEO4J_DRIVER_SESSION = "runtimeDriverSession";
    static final String BASE_PACKAGE = "com.drarenor.athena.athenadeployer.runtime.neo4j";

    // Binds uri, authentication.username and authentication.password from
    // spring.data.runtime.neo4j into Spring Boot's Neo4jProperties.
    @Bean(name = "runtimeNeo4jProperties")
    @ConfigurationProperties("spring.data.runtime.neo4j")
    public Neo4jProperties neo4jProperties() {
        return new Neo4jProperties();
    }

    // Primary, so the unqualified Driver parameters below, and unqualified Driver fields
    // elsewhere, receive this driver when several Driver beans exist.
    @Primary
    @Bean(name = "runtimeNeo4jDriver")
    public Driver neo4jDriver() {
        return GraphDatabase.driver(neo4jProperties().getUri(),
                AuthTokens.basic(neo4jProperties().getAuthentication().getUsername(),
                        neo4jProperties().getAuthentication().getPassword()));
    }

    // The unqualified Driver parameter resolves to the primary runtimeNeo4jDriver.
    @Bean(name = "runtimeNeo4jClient")
    public Neo4jClient neo4jClient(Driver driver) {
        return Neo4jClient.create(driver);
    }

    // Referenced by neo4jTemplateRef, and pairs the runtime client with the runtime transaction
    // manager, both built on runtimeNeo4jDriver.
    @Bean(name = "runtimeNeo4jTemplate")
    public Neo4jTemplate neo4jTemplate(@Qualifier("runtimeNeo4jClient") Neo4jClient client
            , @Qualifier("runtimeTransactionManager") Neo4jTransactionManager transactionManager) {
        var template = new Neo4jTemplate(client);
        template.setTransactionManager(transactionManager);
        return template;
    }

    // Opens one session when the context starts, and every bean that injects it shares it.
    @Primary
    @Bean(name = "runtimeDriverSession")
    public Session neo4jSession(Driver driver) {
        return driver.session();
    }

    @Primary
    @Bean(name = "runtimeTransactionManager")
    public Neo4jTransactionManager neo4jTransactionManager(Driver driver) {
        return new Neo4jTransactionManager(driver);
    }
}
