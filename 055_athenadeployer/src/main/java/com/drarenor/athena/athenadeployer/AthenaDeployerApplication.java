/*
 * Starts the application with component scanning over the whole com.drarenor.athena package tree.
 * main runs it as a standalone process. configure registers the same class as the source when a
 * servlet container starts it as a WAR.
 */
package com.drarenor.athena.athenadeployer;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.context.annotation.ComponentScan;

@SpringBootApplication
@ComponentScan(basePackages = {"com.drarenor.athena"})
public class AthenaDeployerApplication extends SpringBootServletInitializer {
	public static void main(String[] args) {
		SpringApplication.run(AthenaDeployerApplication.class, args);
	}

	@Override
	protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
		return application.sources(AthenaDeployerApplication.class);
	}
}
