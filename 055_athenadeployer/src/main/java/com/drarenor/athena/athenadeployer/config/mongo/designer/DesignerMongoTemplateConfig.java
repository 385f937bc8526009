/*
 * Active only when the DesignerDeploymentMode condition holds. It registers a post-processor that
 * marks the mongoMappingContext bean definition primary, plus three MongoTemplate beans for the
 * designer side. The designer and tenant designer templates wrap database factories injected by
 * qualifier, so beans named mongoDatabaseFactory and tenantMongoDatabaseFactory must exist. The
 * datamap template builds its own factory on the shared MongoClient instead.
 */
package com.drarenor.athena.athenadeployer.config.mongo.designer;

import com.drarenor.athena.conditional.DesignerDeploymentMode;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.MongoDatabaseFactory;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.SimpleMongoClientDatabaseFactory;

import com.mongodb.client.MongoClient;

/**
 * Templates the deployer uses on the designer side; the designer databases come from MongodbConfig.
 */
@Configuration
@Conditional(DesignerDeploymentMode.class)
public class DesignerMongoTemplateConfig {

    /**
     * The deployer's runtime Mongo configs add their own mapping contexts; the designer converters take the designer one.
     */
    @Bean
    public static BeanFactoryPostProcessor designerMappingContextPrimary() {
        // The bean method is static, so Spring can create this post-processor before the
        // configuration class itself is instantiated, as a BeanFactoryPostProcessor needs. It runs
        // on bean definitions before any bean is created.
        return beanFactory -> {
            // The existence check avoids a NoSuchBeanDefinitionException when no bean has that
            // name. Marking the bean primary lets unqualified injection of the mapping context
            // choose it when several candidates exist.
            if (beanFactory.containsBeanDefinition("mongoMappingContext")) {
                beanFactory.getBeanDefinition("mongoMappingContext").setPrimary(true);
            }
        };
    }

    @Bean("designerMongoTemplate")
    public MongoTemplate designerMongoTemplate(@Qualifier("mongoDatabaseFactory") MongoDatabaseFactory mongoDatabaseFactory) {
        // Uses the factory named mongoDatabaseFactory; the qualifier keeps the tenant factory from
        // being injected here.
        return new MongoTemplate(mongoDatabaseFactory);
    }

    @Bean("tenantDesignerMongoTemplate")
    public MongoTemplate tenantDesignerMongoTemplate(@Qualifier("tenantMongoDatabaseFactory") MongoDatabaseFactory tenantMongoDatabaseFactory) {
        return new MongoTemplate(tenantMongoDatabaseFactory);
    }

    @Bean("datamapMongoTemplate")
    public MongoTemplate datamapMongoTemplate(MongoClient mongoClient,
                                              @Value("${spring.data.mongodb.datamap-database:datamap}") String datamapDatabase) {
        // The database name falls back to "datamap" when spring.data.mongodb.datamap-database is
        // not set. The new factory reuses mongoClient's connections and only selects another
        // database on it.
        return new MongoTemplate(new SimpleMongoClientDatabaseFactory(mongoClient, datamapDatabase));
    }
}
