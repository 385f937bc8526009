/*
 * Starts the Spring Boot application from main. Any exception thrown during startup is caught and
 * its stack trace is printed instead of being rethrown.
 */
package com.drarenor.athena;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class FlowControlApplication {

    public static void main(String[] args) {
        try {
            SpringApplication.run(FlowControlApplication.class, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
