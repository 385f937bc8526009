/*
 * Starts the Spring Boot application with scheduled tasks enabled, either standalone through main
 * or as a WAR inside a servlet container.
 */
package com.drarenor.athena.athena_deployer_service;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.scheduling.annotation.EnableScheduling;

@EnableScheduling
@SpringBootApplication
public class AthenaDeployerServiceApplication extends SpringBootServletInitializer {

	public static void main(String[] args) {
		SpringApplication.run(AthenaDeployerServiceApplication.class, args);
	}

	@Override
	protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
		// Used only when a servlet container deploys the WAR and main does not run; it registers
		// this class as the configuration source, as main does.
		return application.sources(AthenaDeployerServiceApplication.class);
	}

}
