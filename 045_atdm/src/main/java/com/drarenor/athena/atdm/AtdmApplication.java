/*
 * Spring Boot entry point that bootstraps the application context by scanning from this package.
 */
package com.drarenor.athena.atdm;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class AtdmApplication {

    public static void main(String[] args) {
        SpringApplication.run(AtdmApplication.class, args);
    }
}
