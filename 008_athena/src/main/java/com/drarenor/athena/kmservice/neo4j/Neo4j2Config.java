/*
 * Builds a second Neo4j connection that is switched on only when spring.data.neo4j.domain2.enable
 * is "true", with uri, username and password bound from the spring.data.neo4j.domain2 properties.
 * The beans form a chain: the Bolt driver is wrapped in an OGM driver, which feeds a
 * SessionFactory over the scanned entity packages, which backs the transaction manager.
 * Repositories enabled here find that factory and manager through the two bean-name constants.
 */
package com.drarenor.athena.kmservice.neo4j;

import java.util.List;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.Setter;

import org.neo4j.driver.AuthTokens;
import org.neo4j.driver.Config;
import org.neo4j.driver.GraphDatabase;
import org.neo4j.ogm.drivers.bolt.driver.BoltDriver;
import org.neo4j.ogm.session.SessionFactory;
import org.springframework.boot.autoconfigure.AutoConfigurationPackages;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.domain.EntityScanPackages;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.neo4j.repository.config.EnableNeo4jRepositories;
import org.springframework.data.neo4j.transaction.Neo4jTransactionManager;
import org.springframework.util.StringUtils;

/**
 * 与neo4j domain2集成.
 */
@Configuration
@ConditionalOnProperty(value = "spring.data.neo4j.domain2.enable", havingValue = "true")
@EnableNeo4jRepositories(sessionFactoryRef = Neo4j2Config.SESSION_FACTORY, transactionManagerRef = Neo4j2Config.TRANSACTION_MANAGER)
@ConfigurationProperties(prefix = "spring.data.neo4j.domain2")
public class Neo4j2Config {

    public static final String SESSION_FACTORY = "sessionFactoryForDomain2";
    public static final String TRANSACTION_MANAGER = "transactionManagerForDomain2";
    @Getter
    @Setter
    private String uri;
    @Getter
    @Setter
    private String username;
    @Getter
    @Setter
    private String password;
    @Getter
    @Setter
    private Boolean enable;

    @Bean("neo4jDriverDomain2")
    public org.neo4j.driver.Driver neo4jDriverDomain2() {
        System.out.println("neo4jDriverDomain2... url="+this.uri+",username="+this.username);
        // Each connect attempt gets 10 seconds, a connection idle longer than 2 minutes is tested
        // before reuse, and connections older than 4 minutes are retired. At most 20 connections
        // are pooled, and a caller waits up to 1 minute for a free one.
        Config config = Config.builder()
                .withConnectionTimeout(10, TimeUnit.SECONDS)
                .withConnectionLivenessCheckTimeout(2, TimeUnit.MINUTES)
                .withMaxConnectionLifetime(4, TimeUnit.MINUTES)
                .withMaxConnectionPoolSize(20)
                .withConnectionAcquisitionTimeout(1, TimeUnit.MINUTES)
                .build();
        return GraphDatabase.driver(this.uri, AuthTokens.basic(this.username, this.password), config);
    }

    @Bean("ogmDriverDomain2")
    public org.neo4j.ogm.driver.Driver ogmDriverDomain2() {
        // Because the class is a proxied @Configuration, this direct call returns the singleton
        // driver bean rather than opening a new pool.
        org.neo4j.ogm.driver.Driver ogmDriver = new BoltDriver(this.neo4jDriverDomain2());
        return ogmDriver;
    }

    @Bean(name = SESSION_FACTORY)
    public SessionFactory sessionFactory(ApplicationContext applicationContext) {
        String[] packages = getPackagesToScan(applicationContext);
        return new SessionFactory(ogmDriverDomain2(), packages);
    }

    @Bean(name = TRANSACTION_MANAGER)
    public Neo4jTransactionManager neo4jTransactionManager(ApplicationContext applicationContext) {
        System.out.println("==========neo4jTransactionManager2==========");
        return new Neo4jTransactionManager(sessionFactory(applicationContext));
    }

    private String[] getPackagesToScan(ApplicationContext applicationContext) {
        // Packages from @EntityScan win, and the auto-configuration packages are the fallback when
        // none are declared. If neither yields anything, the array is empty.
        List<String> packages = EntityScanPackages.get(applicationContext).getPackageNames();
        if (packages.isEmpty() && AutoConfigurationPackages.has(applicationContext)) {
            packages = AutoConfigurationPackages.get(applicationContext);
        }
        return StringUtils.toStringArray(packages);
    }

}
