/*
 * Builds a separate MongoDB stack for the deployer service: a pooled client from the standard
 * Spring Mongo URI, a database factory bound to the database named by
 * spring.data.mongodb.deployerDatabase, a mapping converter over that factory, and a MongoTemplate
 * joining the factory and converter. Beans are passed along by qualifier, and the whole
 * configuration is skipped when a bean named deployerMongoTemplate already exists.
 */
package com.drarenor.athena.athena_deployer_service.config.mongo;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.connection.ConnectionPoolSettings;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.mongo.MongoProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.data.mongodb.MongoDatabaseFactory;
import org.springframework.data.mongodb.config.MongoConfigurationSupport;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.SimpleMongoClientDatabaseFactory;
import org.springframework.data.mongodb.core.convert.DbRefResolver;
import org.springframework.data.mongodb.core.convert.DefaultDbRefResolver;
import org.springframework.data.mongodb.core.convert.MappingMongoConverter;

@AutoConfiguration
@ConditionalOnMissingBean(name = {"deployerMongoTemplate"})
public class DeployerServiceMongoConfig extends MongoConfigurationSupport {

	// There is no default, so startup fails if this property is missing; this value, not
	// getDatabaseName, picks the database the factory and template use.
	@Value("${spring.data.mongodb.deployerDatabase}")
	private String deployerDatabase;

	@Bean(name = "deployerMongoClient")
	public MongoClient deployerMongoClient(MongoProperties mongoProperties) {
		// The pool keeps 10 to 30 connections, closes any connection idle for 10 minutes or open
		// for 10 minutes, and lets a caller wait up to 15 minutes for a free one.
		MongoClientSettings mongoClientSettings = MongoClientSettings.builder().applyConnectionString(new ConnectionString(mongoProperties.getUri()))
				.applyToConnectionPoolSettings(builder ->
						builder.maxSize(30)
								.minSize(10)
								.maxConnectionIdleTime(10, TimeUnit.MINUTES)
								.maxConnectionLifeTime(10, TimeUnit.MINUTES)
								.maxWaitTime(15, TimeUnit.MINUTES)
				).build();
		return MongoClients.create(mongoClientSettings);
	}

	@Bean(name = "deployerMongoDbFactory")
	public MongoDatabaseFactory deployerMongoDbFactory(@Qualifier("deployerMongoClient") MongoClient deployerMongoClient) {
		return new SimpleMongoClientDatabaseFactory(deployerMongoClient, deployerDatabase);
	}

	@Bean
	public MappingMongoConverter mappingMongoConverter(@Qualifier("deployerMongoDbFactory") MongoDatabaseFactory deployerMongoDbFactory ) throws Exception {
		// The resolver shares the deployer factory, so DBRef lookups read from the same database.
		return getMappingMongoConverter(new DefaultDbRefResolver(deployerMongoDbFactory));
	}

	// The mapping context uses customConversions and mongoManagedTypes inherited from
	// MongoConfigurationSupport; the ClassNotFoundException comes from mongoManagedTypes.
	private MappingMongoConverter getMappingMongoConverter(DefaultDbRefResolver defaultDbRefResolver) throws ClassNotFoundException {
		DbRefResolver dbRefResolver = defaultDbRefResolver;
		// Create a new instance of MappingMongoConverter with the provided DbRefResolver and MongoMappingContext
		MappingMongoConverter mappingMongoConverter = new MappingMongoConverter(dbRefResolver,
				mongoMappingContext(customConversions(), mongoManagedTypes()));
		// Return the mappingMongoConverter instance
		return mappingMongoConverter;
	}

	@Bean(name = "deployerMongoTemplate")
	public MongoTemplate deployerMongoTemplate(@Qualifier("deployerMongoDbFactory") MongoDatabaseFactory deployerMongoDbFactory,MappingMongoConverter mappingMongoConverter ) throws Exception{
		return new MongoTemplate(deployerMongoDbFactory, mappingMongoConverter);
	}

	@Override
	protected String getDatabaseName() {
		// This name is required by MongoConfigurationSupport; the factory above uses
		// deployerDatabase instead.
		return "deployer";
	}
}
