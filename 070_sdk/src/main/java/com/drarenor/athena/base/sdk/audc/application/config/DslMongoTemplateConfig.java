/*
 * Builds a MongoTemplate bean named uibotDslMongoTemplate from the spring.data.mongodb-uibot-dsl
 * uri and database properties, but only when its enable property is "true" and no bean of that
 * name exists yet. It also swaps the template's type mapper so that saved documents carry no
 * _class field.
 */
package com.drarenor.athena.base.sdk.audc.application.config;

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

/**
 * <p>Title: DslMongoTemplateConfig<／p>
 * <p>Description: 连接mongodb<／p>
 */
@Configuration
public class DslMongoTemplateConfig {


    /** uibot dsl 数据库连接 */
    @Value("${spring.data.mongodb-uibot-dsl.uri:}")
    private String uriUibotDsl;
    /**
     * Like the URI, the database name falls back to an empty string when the property is unset.
     */
    @Value("${spring.data.mongodb-uibot-dsl.database:}")
    private String databaseUibotDsl;

    @ConditionalOnProperty(name = "spring.data.mongodb-uibot-dsl.enable", havingValue = "true")
    @ConditionalOnMissingBean(name = "uibotDslMongoTemplate")
    @Bean(value = "uibotDslMongoTemplate")
    public MongoTemplate uibotDslMongoTemplate() {
        // Retryable writes are turned off, and the connection string then supplies the hosts,
        // credentials and options.
        MongoClient client = new MongoClientImpl(MongoClientSettings.builder().retryWrites(false)
                .applyConnectionString(new ConnectionString(uriUibotDsl))
                .build(), null);
        MongoTemplate msgMongoTemplate = new MongoTemplate(client, databaseUibotDsl);
        // Here the converter is a MappingMongoConverter, which the cast relies on; a
        // DefaultMongoTypeMapper built with a null key writes no type information.
        MongoConverter converter = msgMongoTemplate.getConverter();
        // 不写入 _class 字段
        if (converter.getTypeMapper().isTypeKey("_class")) {
            ((MappingMongoConverter)converter).setTypeMapper(new DefaultMongoTypeMapper(null));
        }
        return msgMongoTemplate;
    }


}
