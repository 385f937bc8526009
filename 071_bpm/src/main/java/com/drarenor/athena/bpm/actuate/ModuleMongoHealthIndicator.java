/*
 * Spring Boot Mongo health indicator that checks the MongoTemplate passed to it instead of the
 * application's default one.
 */
package com.drarenor.athena.bpm.actuate;

import org.springframework.boot.actuate.mongo.MongoHealthIndicator;
import org.springframework.data.mongodb.core.MongoTemplate;

/**
 * 模组 MongoTemplate 的健康检查
 */
public class ModuleMongoHealthIndicator extends MongoHealthIndicator {

    public ModuleMongoHealthIndicator(MongoTemplate mongoTemplate) {
        super(mongoTemplate);
    }
}
