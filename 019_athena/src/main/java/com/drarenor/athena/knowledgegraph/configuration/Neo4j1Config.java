/*
 * Sets up the Neo4j connection for the domain1 settings. uri, username and password are bound from
 * spring.data.neo4j.domain1, and a Bolt driver built from them is wrapped in an OGM driver. A
 * SessionFactory scanning the entity packages uses that driver, and it backs the transaction
 * manager. The Neo4j repositories are tied to these two beans by name through the constants.
 */
package com.drarenor.athena.knowledgegraph.configuration;

import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.Setter;

import org.neo4j.driver.AuthTokens;
import org.neo4j.driver.Config;
import org.neo4j.driver.GraphDatabase;
import org.neo4j.ogm.drivers.bolt.driver.BoltDriver;
import org.neo4j.ogm.session.SessionFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.neo4j.repository.config.EnableNeo4jRepositories;
import org.springframework.data.neo4j.transaction.Neo4jTransactionManager;

/**
 * 与neo4j domain1集成.
 */
@Configuration
@EnableNeo4jRepositories(basePackages = "com.drarenor.athena.repository.neo4j", sessionFactoryRef = Neo4j1Config.SESSION_FACTORY, transactionManagerRef = Neo4j1Config.TRANSACTION_MANAGER)
@ConfigurationProperties(prefix = "spring.data.neo4j.domain1")
public class Neo4j1Config {

    /**
     * Bean names referenced from the EnableNeo4jRepositories annotation, so the two must stay in
     * step.
     */
    public static final String SESSION_FACTORY = "sessionFactoryForDomain1";
    public static final String TRANSACTION_MANAGER = "transactionManagerForDomain1";

    /** the packages of the graph entities that the repositories and queries map */
    private static final String[] ENTITY_PACKAGES = {"com.drarenor.athena.kg", "com.drarenor.athena.domain",
            "com.drarenor.athena.mechanism.pre", "com.drarenor.athena.knowledgegraph.domain", "com.drarenor.athena.knowledgegraph.domain2"};
    @Getter
    @Setter
    private String uri;
    @Getter
    @Setter
    private String username;
    @Getter
    @Setter
    private String password;

    @Bean("neo4jDriverDomain1")
    public org.neo4j.driver.Driver neo4jDriverDomain1() {
        System.out.println("neo4jDriverDomain1... url="+this.uri+",username="+this.username);
        // A caller waits at most one minute for one of 20 pooled connections. Connections idle
        // over two minutes are checked before reuse, and any older than four minutes are closed.
        Config config = Config.builder()
                .withConnectionTimeout(10, TimeUnit.SECONDS)
                .withConnectionLivenessCheckTimeout(2, TimeUnit.MINUTES)
                .withMaxConnectionLifetime(4, TimeUnit.MINUTES)
                .withMaxConnectionPoolSize(20)
                .withConnectionAcquisitionTimeout(1, TimeUnit.MINUTES)
                .build();
        return GraphDatabase.driver(this.uri, AuthTokens.basic(this.username, this.password), config);
    }

    @Bean("ogmDriverDomain1")
    public org.neo4j.ogm.driver.Driver ogmDriverDomain1() {
        // A direct call to a @Bean method; in a proxied @Configuration class this returns the
        // singleton driver, not a new one.
        org.neo4j.ogm.driver.Driver ogmDriver = new BoltDriver(this.neo4jDriverDomain1());
        return ogmDriver;
    }

    @Bean(name = SESSION_FACTORY)
    public SessionFactory sessionFactory(ApplicationContext applicationContext) {
        return new SessionFactory(ogmDriverDomain1(), ENTITY_PACKAGES);
    }

    @Bean(name = TRANSACTION_MANAGER)
    public Neo4jTransactionManager neo4jTransactionManager(ApplicationContext applicationContext) {
        System.out.println("==========neo4jTransactionManager1==========");
        // The same proxied call yields the singleton SessionFactory; the context argument is only
        // passed along.
        return new Neo4jTransactionManager(sessionFactory(applicationContext));
    }
}
