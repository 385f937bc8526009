/*
 * Binds dtdapp.neo4j.* properties through the Lombok setters and builds a Neo4j stack from them. A
 * pooled Bolt driver is wrapped by an OGM driver, which feeds a SessionFactory that maps entity
 * classes from one package. Each bean method calls the one before it, so the uri and credentials
 * must be bound before the driver bean is created.
 */
package com.drarenor.athena.dtdapp.config;

import java.util.concurrent.TimeUnit;

import org.neo4j.driver.AuthTokens;
import org.neo4j.driver.Config;
import org.neo4j.driver.Driver;
import org.neo4j.driver.GraphDatabase;
import org.neo4j.ogm.drivers.bolt.driver.BoltDriver;
import org.neo4j.ogm.session.SessionFactory;
import lombok.Setter;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Setter
@Configuration
@ConfigurationProperties(prefix = "dtdapp.neo4j")
public class DtdappNeo4j1Config {

    /**
     * Bean names kept as constants so other code can select these beans by name when more than one
     * Neo4j setup exists.
     */
    public final static String SESSION_FACTORY = "dtdappSessionFactoryForDomain1";
    public final static String TRANSACTION_MANAGER = "dtdappTransactionManagerForDomain1";

    private String uri;
    private String username;
    private String password;
    private Boolean enable;

    public DtdappNeo4j1Config() {
        System.out.println("Neo4j1Config........");
    }

    @Bean("dtdappNeo4jDriverDomain1")
    public Driver dtdappNeo4jDriverDomain1() {
        System.out.println("neo4jDriverDomain1... url=" + uri + ",username=" + username);
        // Connections idle longer than two minutes are tested before reuse, and any connection
        // older than four minutes is retired. A caller waits up to one minute for one of the 20
        // pooled connections before the driver gives up.
        Config config = Config.builder()
                .withConnectionTimeout(10, TimeUnit.SECONDS)
                .withConnectionLivenessCheckTimeout(2, TimeUnit.MINUTES)
                .withMaxConnectionLifetime(4, TimeUnit.MINUTES)
                .withMaxConnectionPoolSize(20)
                .withConnectionAcquisitionTimeout(1, TimeUnit.MINUTES).build();
        return GraphDatabase.driver(this.uri, AuthTokens.basic(this.username, this.password), config);
    }

    @Bean("dtdAppOgmDriverDomain1")
    public org.neo4j.ogm.driver.Driver dtdappOgmDriverDomain1() {
        // Inside a @Configuration class this call goes through Spring's proxy, so it returns the
        // existing driver bean instead of opening a second pool; the session factory's call to
        // this method works the same way.
        org.neo4j.ogm.driver.Driver ogmDriver = new BoltDriver(dtdappNeo4jDriverDomain1());
        return ogmDriver;
    }

    @Bean(name = SESSION_FACTORY)
    public SessionFactory dtdAppSessionFactory(ApplicationContext applicationContext) {
        String[] packages = this.getPackagesToScan(applicationContext);
        return new SessionFactory(dtdappOgmDriverDomain1(), packages);
    }

    private String[] getPackagesToScan(ApplicationContext applicationContext) {
        return new String[]{
                "com.drarenor.athena.dtdapp.pojo.neo4j"
        };
    }
}
