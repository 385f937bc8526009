/*
 * Creates a dedicated MongoDB connection for repositories in the uibotTag migration package, and
 * only when spring.data.migrate.mongo-uibot-tag.uri is present. uri and database are bound from
 * that prefix. The client goes into the database factory, and the factory plus the mapping context
 * go into the converter and then migrateUibotTagMongoTemplate, which the scanned repositories are
 * wired to. Inside this @Configuration class, calls like this.mongoClient() resolve to the
 * container-managed singletons under Spring's default proxying, so the beans share a single
 * client.
 */
package com.drarenor.athena.athenadeployer.config.mongo.migrate;

import com.drarenor.athena.config.ExtendSimpleMongoRepository;
import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import java.util.concurrent.TimeUnit;

import lombok.Data;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.MongoDatabaseFactory;
import org.springframework.data.mongodb.config.MongoConfigurationSupport;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.SimpleMongoClientDatabaseFactory;
import org.springframework.data.mongodb.core.convert.DbRefResolver;
import org.springframework.data.mongodb.core.convert.DefaultDbRefResolver;
import org.springframework.data.mongodb.core.convert.DefaultMongoTypeMapper;
import org.springframework.data.mongodb.core.convert.MappingMongoConverter;
import org.springframework.data.mongodb.core.mapping.MongoMappingContext;
import org.springframework.data.mongodb.repository.config.EnableMongoRepositories;

/**
 * <p>Title: MigrateUibotTagMongodb设置.</p>
 */
@Configuration
@EnableMongoRepositories(
        basePackages = MigrateUibotTagMongodbConfig.BASE_PACKAGE,
        repositoryBaseClass = ExtendSimpleMongoRepository.class,
        mongoTemplateRef = "migrateUibotTagMongoTemplate"
)
@ConfigurationProperties(prefix = "spring.data.migrate.mongo-uibot-tag")
@ConditionalOnProperty(prefix = "spring.data.migrate.mongo-uibot-tag", name = "uri")
@Data
public class MigrateUibotTagMongodbConfig extends MongoConfigurationSupport  {
    public static final String BASE_PACKAGE = "com.drarenor.athena.mongodb.migrate.uibotTag.repository";
    public static final String MONGO_TEMPLATE_REF = "migrateMongoUibotTagTemplate";

    /**
     * Set through the Lombok-generated setter during property binding; leaving it unset disables
     * every bean in this class.
     */
    private String uri;
    private String database;

    @Bean(name = "migrateUibotTagMongoClient")
    public MongoClient mongoClient() {
        // Holds between 10 and 30 pooled connections and drops any that are idle for, or alive
        // longer than, 10 minutes. A request waits up to 15 minutes for a connection, so with 30
        // in use the next call blocks instead of erroring immediately.
        final MongoClientSettings mongoClientSettings =
                MongoClientSettings.builder()
                        .applyConnectionString(new ConnectionString(this.uri))
                        .applyToConnectionPoolSettings(builder -> builder
                                .maxSize(30)
                                .minSize(10)
                                .maxConnectionIdleTime(10, TimeUnit.MINUTES)
                                .maxConnectionLifeTime(10, TimeUnit.MINUTES)
                                .maxWaitTime(15, TimeUnit.MINUTES)
                        )
                        .build();
        return MongoClients.create(mongoClientSettings);
    }
    @Bean(name = "migrateUibotTagMongoMappingContext")
    public MongoMappingContext mongoMappingContext() {
        final MongoMappingContext mappingContext = new MongoMappingContext();
        return mappingContext;
    }

    @Bean(name = "migrateUibotTagMongoDbFactory")
    public MongoDatabaseFactory mongoDbFactory() {
        // Binds the shared client to the database from getDatabaseName, so all data through this
        // factory stays in that one database.
        return new SimpleMongoClientDatabaseFactory(this.mongoClient(), this.getDatabaseName());
    }

    @Bean(name = "migrateUibotTagMongoTemplate")
    public MongoTemplate mongoTemplate(
            @Qualifier("migrateUibotTagMongoDbFactory")MongoDatabaseFactory mongoDbFactory,
            @Qualifier("migrateUibotTagMongoMappingContext")MongoMappingContext mongoMappingContext) {
        // Builds the template from this class's own factory and converter beans, so repository and
        // direct template calls share one pool and one mapping configuration.
        return new MongoTemplate(
                this.mongoDbFactory(), this.mappingMongoConverter(mongoDbFactory, mongoMappingContext));
    }

    @Bean(name = "migrateUibotTagMappingMongoConverter")
    public MappingMongoConverter mappingMongoConverter(
            @Qualifier("migrateUibotTagMongoDbFactory")MongoDatabaseFactory mongoDbFactory,
            @Qualifier("migrateUibotTagMongoMappingContext")MongoMappingContext mongoMappingContext) {
        // DBRef lookups go through the same factory, so referenced documents are fetched from this
        // database.
        final DbRefResolver dbRefResolver = new DefaultDbRefResolver(this.mongoDbFactory());
        // Without a type key, reads map each document to the declared entity type, so stored
        // subclasses come back as the declared type.
        final MappingMongoConverter converter = new MappingMongoConverter(dbRefResolver, this.mongoMappingContext());
        converter.setTypeMapper(new DefaultMongoTypeMapper(null));  //去掉_class属性
        // Takes the conversions inherited from MongoConfigurationSupport; custom converters would
        // be added by overriding customConversions().
        converter.setCustomConversions(this.customConversions());
        return converter;
    }

    /**
     * Supplies the bound database property to mongoDbFactory in place of any database named in the
     * URI.
     */
    @Override
    protected String getDatabaseName() {
        return this.database;
    }
}
