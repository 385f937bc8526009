/*
 * Starts the Spring Boot application, which scans this package and its subpackages for the
 * flow-limit configuration classes.
 */
package com.drarenor.athena;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class FlowLimitApplication {

    public static void main(String[] args) {
        SpringApplication.run(FlowLimitApplication.class);
    }

}
