/*
 * Starts the ITSYS module as a Spring Boot application. Mongo and JPA-repository/Hibernate
 * auto-configuration are switched off, component scanning is limited to the itsys package, and
 * DWPathScan covers both the gateway and itsys packages. main builds the SpringApplication, adds a
 * PID-file writer, runs it, and logs any startup failure before letting it propagate.
 */
package com.drarenor.athena.itsys;

import com.drarenor.loadbalance.scan.DWPathScan;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.data.jpa.JpaRepositoriesAutoConfiguration;
import org.springframework.boot.autoconfigure.data.mongo.MongoDataAutoConfiguration;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.boot.context.ApplicationPidFileWriter;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.ComponentScan;

/**
 * 应用启动加载配置实体。
 */
@SpringBootApplication(exclude = {MongoAutoConfiguration.class, MongoDataAutoConfiguration.class, JpaRepositoriesAutoConfiguration.class, HibernateJpaAutoConfiguration.class})
@ComponentScan("com.drarenor.athena.itsys")
@DWPathScan(basePackage = {"com.drarenor.gateway", "com.drarenor.athena.itsys"})
public class ItsysEntryPoint {
	public ItsysEntryPoint() {
		super();
	}
	
	public static void main(final String[] pArgs) {
		try {
			// The class is passed both to the constructor and to setMainApplicationClass, so its
			// annotations drive configuration and it is reported as the main class.
			SpringApplication tSpringApplication = new SpringApplication(ItsysEntryPoint.class);
			/* add self-defined application listener */
			tSpringApplication.addListeners(new ApplicationPidFileWriter("DWApiGatewayApplication.pid"));
			/* set the application main class */
			tSpringApplication.setMainApplicationClass(ItsysEntryPoint.class);
			/* run the spring boot application. */
			tSpringApplication.run(pArgs);
		} catch (Throwable tTh) {
			// The logger is created only on the failure path; the Throwable is rethrown after
			// logging so a failed start still ends the process with the error.
			Log tLog = LogFactory.getLog(ItsysEntryPoint.class);
			tLog.error(tTh.getMessage(), tTh);
			throw tTh;
		}
	}
}
