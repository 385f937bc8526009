/*
 * Binds neo4j.http.url and neo4j.http.password for the first graph database's HTTP endpoint.
 * Unlike the second database's config, this bean has no condition on it.
 */
package com.drarenor.athena.athenadeployer.config.neo4j;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Neo4j HTTP 事务接口（/db/data/transaction/commit）地址与 Authorization 头
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "neo4j.http")
public class HttpNeo4jConfig {
    private String url;
    private String password;
}
