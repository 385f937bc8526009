/*
 * Starts the application as a Spring Boot program with asynchronous method execution enabled; main
 * hands this class to SpringApplication, which builds the context from components under the
 * kmservice package and entities under its domain subpackage.
 */
package com.drarenor.athena;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.ComponentScan;
import org.neo4j.ogm.session.SessionFactory;
import org.springframework.data.neo4j.transaction.Neo4jTransactionManager;
import org.springframework.scheduling.annotation.EnableAsync;

@EnableAsync
@SpringBootApplication
@ComponentScan(basePackages = {"com.drarenor.athena.kmservice"})

@EntityScan("com.drarenor.athena.kmservice.domain")


public class TestMain {

    SessionFactory sessionFactory;
    Neo4jTransactionManager transactionManager;

    public static void main(String[] args) {
        SpringApplication.run(TestMain.class, args);
    }
}
