/*
 * Builds the tenant-designer database's driver, client, template, session and transaction manager
 * from the spring.data.tenant-designer.neo4j.* properties. None of these beans is @Primary, so
 * every Driver parameter here carries @Qualifier("tenantDesignerNeo4jDriver"). When another driver
 * is @Primary, such as the runtime one, an unqualified Driver would resolve to that driver
 * instead.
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
import org.springframework.context.annotation.Configuration;
import org.springframework.data.neo4j.core.Neo4jClient;
import org.springframework.data.neo4j.core.Neo4jTemplate;
import org.springframework.data.neo4j.core.transaction.Neo4jTransactionManager;
import org.springframework.data.neo4j.repository.config.EnableNeo4jRepositories;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * Neo4j connection for the tenant-designer repositories, created only when
 * spring.data.tenant-designer.neo4j.uri is set. Repositories under BASE_PACKAGE use the
 * tenantDesigner transaction manager.
 */
@Configuration
@EnableTransactionManagement
@EnableNeo4jRepositories(basePackages = {TenantDesignerNeo4jConfig.BASE_PACKAGE}
        , transactionManagerRef = TenantDesignerNeo4jConfig.TRANSACTION_MANAGER, neo4jTemplateRef = "tenantDesignerNeo4jTemplate")
@ConditionalOnProperty(prefix = "spring.data.tenant-designer.neo4j", name = "uri")

public class TenantDesignerNeo4jConfig {
    // TRANSACTION_MANAGER and NEO4J_DRIVER_SESSION equal the bean names of the transaction manager
    // and session below, and the transaction manager name is also the annotation's
    // transactionManagerRef.
    public static final String SESSION_FACTORY = "tenantDesignerSessionFactory";
    public static final String TRANSACTION_MANAGER = "tenantDesignerTransactionManager";
    public static final String Neo4j_SESSION = "tenantDesignerSession";
    public static final String NEO4J_DRIVER_SESSION = "tenantDesignerDriverSession";
    static final String BASE_PACKAGE = "com.drarenor.athena.athenadeployer.tenantdesigner.neo4j";

    // Binds uri, authentication.username and authentication.password under
    // spring.data.tenant-designer.neo4j into a separate Neo4jProperties bean, which its bean name
    // keeps apart from the runtime one.
    @Bean(name = "tenantDesignerNeo4jProperties")
    @ConfigurationProperties("spring.data.tenant-designer.neo4j")
    public Neo4jProperties neo4jProperties() {
        return new Neo4jProperties();
    }

    @Bean(name = "tenantDesignerNeo4jDriver")
    public Driver neo4jDriver() {
        // Calls to neo4jProperties() pass through the @Configuration proxy and return the one
        // bound properties bean, so the three reads see the same values.
        return GraphDatabase.driver(neo4jProperties().getUri(),
                AuthTokens.basic(neo4jProperties().getAuthentication().getUsername(),
                        neo4jProperties().getAuthentication().getPassword()));
    }

    @Bean(name = "tenantDesignerNeo4jClient")
    public Neo4jClient neo4jClient(@Qualifier("tenantDesignerNeo4jDriver") Driver driver) {
        return Neo4jClient.create(driver);
    }

    // Named by neo4jTemplateRef above, so the repositories under BASE_PACKAGE work through this
    // template and its transaction manager.
    @Bean(name = "tenantDesignerNeo4jTemplate")
    public Neo4jTemplate neo4jTemplate(@Qualifier("tenantDesignerNeo4jClient") Neo4jClient client
            , @Qualifier("tenantDesignerTransactionManager") Neo4jTransactionManager transactionManager) {
        var template = new Neo4jTemplate(client);
        template.setTransactionManager(transactionManager);
        return template;
    }

    // Opens a single session at context start, and every injector shares it.
    @Bean(name = "tenantDesignerDriverSession")
    public Session neo4jSession(@Qualifier("tenantDesignerNeo4jDriver") Driver driver) {
        return driver.session();
    }

    @Bean(name = "tenantDesignerTransactionManager")
    public Neo4jTransactionManager neo4jTransactionManager(@Qualifier("tenantDesignerNeo4jDriver") Driver driver) {
        return new Neo4jTransactionManager(driver);
    }

}
