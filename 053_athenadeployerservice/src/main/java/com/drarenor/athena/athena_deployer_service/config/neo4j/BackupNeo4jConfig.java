/*
 * Builds a second, optional set of Neo4j beans (driver, client, template, session and transaction
 * manager) for the database configured under spring.neo4j.domain2. The whole class is used only
 * when spring.neo4j.domain2.uri is set; otherwise none of these beans exist. Every bean is
 * registered under a domain2-prefixed name and wired by @Qualifier, so it never collides with the
 * @Primary master beans. The driver is built first from the bound properties, and the client,
 * session and transaction manager are all built on that one driver.
 */
package com.drarenor.athena.athena_deployer_service.config.neo4j;

import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import org.neo4j.driver.AuthTokens;
import org.neo4j.driver.Config;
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
import org.springframework.data.neo4j.core.mapping.Neo4jMappingContext;
import org.springframework.data.neo4j.core.transaction.Neo4jTransactionManager;

/**
 * Neo4j数据库配置
 */
@Slf4j
@Configuration
@ConditionalOnProperty(prefix = "spring.neo4j.domain2", name = "uri")
public class BackupNeo4jConfig {

    public static final String NEO4J_CLIENT = "domain2Neo4jClient";
    public static final String NEO4J_TEMPLATE = "domain2Neo4jTemplate";
    public static final String TRANSACTION_MANAGER = "domain2TransactionManager";
    public static final String NEO4J_DRIVER_SESSION = "domain2DriverSession";
    public static final String NEO4J_DRIVER = "domain2Driver";

    static final String BASE_PACKAGE = "com.drarenor.athena.athena_deployer_service.neo4jbasepkg.backup";

    /**
     * Binds spring.neo4j.domain2.* (uri and authentication) into its own Neo4jProperties, separate
     * from the master's spring.neo4j values.
     */
    @Bean(name = "domain2Neo4jProperties")//该注解的作用是把该来的bean注入spring容器当中.
    @ConfigurationProperties("spring.neo4j.domain2") //加载配置文件配置项中的值
    public Neo4jProperties neo4jProperties() {
        return new Neo4jProperties();
    }

    @Bean(name = "domain2Driver")
    public Driver driver() {
        // Pool settings: 10 s to open a connection, a liveness check for connections idle more
        // than 2 minutes, connections retired after 4 minutes, at most 50 pooled, and up to 1
        // minute to wait for a free one.
        Config config = Config.builder()
                .withConnectionTimeout(10, TimeUnit.SECONDS)
                .withConnectionLivenessCheckTimeout(2, TimeUnit.MINUTES)
                .withMaxConnectionLifetime(4, TimeUnit.MINUTES)
                .withMaxConnectionPoolSize(50)
                .withConnectionAcquisitionTimeout(1, TimeUnit.MINUTES)
                .build();

        // neo4jProperties() is called three times; inside a @Configuration class these calls go
        // through the Spring proxy and return the same bound properties bean.
        Driver driver = GraphDatabase.driver(neo4jProperties().getUri(), AuthTokens.basic(neo4jProperties().getAuthentication().getUsername(), neo4jProperties().getAuthentication().getPassword()), config);
        try {
            // Connectivity is checked once at startup; on any failure only a message is logged and
            // null is returned in place of the driver.
            driver.verifyConnectivity();
        } catch (Exception e) {
            log.error("back库初始化失败");
            driver = null;
        }
        return driver;
    }

    @Bean(name = "domain2Neo4jClient")
    public Neo4jClient neo4jClient(@Qualifier("domain2Driver") Driver driver) {
        return Neo4jClient.create(driver);
    }

    @Bean(name = "domain2Neo4jTemplate")
    public Neo4jTemplate neo4jTemplate(@Qualifier("domain2Neo4jClient") Neo4jClient neo4jClient, @Qualifier("domain2TransactionManager") Neo4jTransactionManager transactionManager) {
        // The template combines the domain2 client and transaction manager with a fresh mapping
        // context of its own.
        return new Neo4jTemplate(neo4jClient, new Neo4jMappingContext(), transactionManager);
    }

    @Bean(name = "domain2DriverSession")
    public Session neo4jSession(@Qualifier("domain2Driver") Driver driver) {
        // One session is opened when the bean is created and is then shared by every bean that
        // injects domain2DriverSession.
        return driver.session();
    }

    @Bean(name = "domain2TransactionManager")
    public Neo4jTransactionManager neo4jTransactionManager(@Qualifier("domain2Driver") Driver driver) {
        return new Neo4jTransactionManager(driver);
    }
}
