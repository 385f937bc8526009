/*
 * Binds mongodb.* into two Source entries, itda and deployer, each holding a uri and a database;
 * both start as empty objects, so an absent block leaves null fields rather than a null Source.
 */
package com.drarenor.athena.athenadeployer.config.mongo;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * mongodb.ITDA.* 与 mongodb.deployer.* 两个库的连接配置
 */
@Data
@Component
@ConfigurationProperties(prefix = "mongodb")
public class MultipleMongoProperties {

    private Source itda = new Source();

    private Source deployer = new Source();

    @Data
    public static class Source {

        private String uri;

        private String database;
    }
}
