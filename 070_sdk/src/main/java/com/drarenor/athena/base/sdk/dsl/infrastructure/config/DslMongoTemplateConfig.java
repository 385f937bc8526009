/*
 * Builds an optional MongoTemplate for the page DSL store from the uibot-dsl uri and database
 * properties. The bean is created only when the enable property is "true" and no bean named
 * uibotDslMongoTemplate already exists. Otherwise nothing is registered, and consumers that inject
 * it as optional receive none.
 */
package com.drarenor.athena.base.sdk.dsl.infrastructure.config;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.MongoClient;
import com.mongodb.client.internal.MongoClientImpl;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.convert.DefaultMongoTypeMapper;
import org.springframework.data.mongodb.core.convert.MappingMongoConverter;
import org.springframework.data.mongodb.core.convert.MongoConverter;

@Configuration
public class DslMongoTemplateConfig {

    /**
     * Both properties default to empty. A missing value therefore only matters once the enable
     * flag causes this bean to be built.
     */
    @Value("${spring.data.mongodb-uibot-dsl.uri:}")
    private String uriUibotDsl;

    @Value("${spring.data.mongodb-uibot-dsl.database:}")
    private String databaseUibotDsl;

    @ConditionalOnProperty(name = "spring.data.mongodb-uibot-dsl.enable", havingValue = "true")
    @ConditionalOnMissingBean(name = "uibotDslMongoTemplate")
    @Bean("uibotDslMongoTemplate")
    public MongoTemplate uibotDslMongoTemplate() {
        // Retryable writes are turned off first. The URI is applied afterwards, so options it
        // carries are layered on top of the builder's values.
        MongoClientSettings settings = MongoClientSettings.builder()
                .retryWrites(false)
                .applyConnectionString(new ConnectionString(uriUibotDsl))
                .build();
        MongoClient client =  new MongoClientImpl(settings, null);

        MongoTemplate msgMongoTemplate = new MongoTemplate(client, databaseUibotDsl);
        // The cast below relies on the converter being the MappingMongoConverter that
        // MongoTemplate creates when it is given no converter.
        MongoConverter converter = msgMongoTemplate.getConverter();
        // Stop writing the "_class" type field into stored documents
        if (converter.getTypeMapper().isTypeKey("_class")) {
            ((MappingMongoConverter)converter).setTypeMapper(new DefaultMongoTypeMapper(null));
        }
        return msgMongoTemplate;
    }
}
