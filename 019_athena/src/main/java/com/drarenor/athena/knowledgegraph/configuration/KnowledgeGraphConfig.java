/*
 * Declares the shared infrastructure beans. These are one MongoClient built from MongoProperties
 * and several MongoTemplates on it that differ only in database name, plus separate plain
 * RestTemplates, a Redis template, a RabbitTemplate and a thread pool. Consumers pick beans by
 * qualifier, and the @Primary ones fill unqualified injection points. Scheduling is switched on
 * here as well.
 */
package com.drarenor.athena.knowledgegraph.configuration;

import com.drarenor.athena.kmservice.configuration.MongoProperties;
import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import java.util.concurrent.TimeUnit;

import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.convert.MappingMongoConverter;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.web.client.RestTemplate;

/**
 * The named beans of the knowledgegraph and datamap modules: one Mongo template per database
 * (system and tenant of each module, presets), the REST clients, the Redis template (string keys, so the
 * knowledgegraph:* patterns match) and the RabbitMQ template.
 */
@Configuration
@EnableScheduling
@EnableConfigurationProperties(MongoProperties.class)
public class KnowledgeGraphConfig {

    /**
     * Every Mongo template shares this client and its connection pool; the idle limit is read as
     * milliseconds.
     */
    @Bean("mongoClient4Km")
    public MongoClient mongoClient4Km(MongoProperties properties) {
        MongoClientSettings settings = MongoClientSettings.builder()
                .applyConnectionString(new ConnectionString(properties.getUri()))
                .applyToConnectionPoolSettings(b -> b.maxConnectionIdleTime(properties.getMaxConnectionIdleTime(), TimeUnit.MILLISECONDS))
                .build();
        return MongoClients.create(settings);
    }

    /**
     * Primary, so an unqualified MongoTemplate gets the system database; the three names are
     * aliases of one bean.
     */
    @Primary
    @Bean(name = {"knowledgegraphSystem", "kgSystem", "mongoTemplate"})
    public MongoTemplate knowledgegraphSystem(@Qualifier("mongoClient4Km") MongoClient mongoClient, MongoProperties properties) {
        return new MongoTemplate(mongoClient, properties.getDatabase());
    }

    /**
     * Same client, tenant database from MongoProperties.
     */
    @Bean(name = {"knowledgegraphTenant", "kgTenant", "mongoTemplateTenant"})
    public MongoTemplate knowledgegraphTenant(@Qualifier("mongoClient4Km") MongoClient mongoClient, MongoProperties properties) {
        return new MongoTemplate(mongoClient, properties.getDatabaseTenant());
    }

    /**
     * The database name falls back to a default, here datamap, when the property is absent.
     */
    @Bean("dataMapSystem")
    public MongoTemplate dataMapSystem(@Qualifier("mongoClient4Km") MongoClient mongoClient,
                                       @Value("${spring.data.mongodb.datamap.database:datamap}") String database) {
        return new MongoTemplate(mongoClient, database);
    }

    @Bean("dataMapTenant")
    public MongoTemplate dataMapTenant(@Qualifier("mongoClient4Km") MongoClient mongoClient,
                                       @Value("${spring.data.mongodb.datamap.databaseTenant:datamapTenant}") String database) {
        return new MongoTemplate(mongoClient, database);
    }

    @Bean("presetMongoTemplate")
    public MongoTemplate presetMongoTemplate(@Qualifier("mongoClient4Km") MongoClient mongoClient,
                                             @Value("${spring.data.mongodb.preset.database:preset}") String database) {
        return new MongoTemplate(mongoClient, database);
    }

    /**
     * Exposes the system template's own converter instead of a new one. The cast holds because a
     * template built from a client and database name uses a MappingMongoConverter.
     */
    @Bean("mappingMongoConverterSystem")
    public MappingMongoConverter mappingMongoConverterSystem(@Qualifier("knowledgegraphSystem") MongoTemplate mongoTemplate) {
        return (MappingMongoConverter) mongoTemplate.getConverter();
    }

    /**
     * Primary, so unqualified RestTemplate injections get this one; each of the four templates is
     * its own default instance.
     */
    @Primary
    @Bean("commonRestTemplate")
    public RestTemplate commonRestTemplate() {
        return new RestTemplate();
    }

    @Bean("iamRestTemplate")
    public RestTemplate iamRestTemplate() {
        return new RestTemplate();
    }

    @Bean("cacRestTemplate")
    public RestTemplate cacRestTemplate() {
        return new RestTemplate();
    }

    @Bean("dataFootprintTemplate")
    public RestTemplate dataFootprintTemplate() {
        return new RestTemplate();
    }

    @Bean("redisTemplate")
    public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory connectionFactory) {
        RedisTemplate<String, Object> redisTemplate = new RedisTemplate<>();
        redisTemplate.setConnectionFactory(connectionFactory);
        // Keys and hash keys are stored as plain strings; values and hash values are written as
        // JSON.
        redisTemplate.setKeySerializer(RedisSerializer.string());
        redisTemplate.setHashKeySerializer(RedisSerializer.string());
        redisTemplate.setValueSerializer(RedisSerializer.json());
        redisTemplate.setHashValueSerializer(RedisSerializer.json());
        return redisTemplate;
    }

    @Bean("kgrabbitTemplate")
    public RabbitTemplate kgrabbitTemplate(ConnectionFactory connectionFactory) {
        return new RabbitTemplate(connectionFactory);
    }

    /**
     * Up to 8 threads run before tasks queue. Extra threads, up to 32, start only once 1000 tasks
     * are waiting, and after that the executor rejects new tasks.
     */
    @Bean("baseExecutor")
    public ThreadPoolTaskExecutor baseExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(8);
        executor.setMaxPoolSize(32);
        executor.setQueueCapacity(1000);
        executor.setThreadNamePrefix("kg-base-");
        return executor;
    }
}
