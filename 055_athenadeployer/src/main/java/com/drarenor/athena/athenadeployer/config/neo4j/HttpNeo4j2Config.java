/*
 * Holds the url and password of the second graph database's HTTP endpoint, bound from
 * neo4j2.http.*. The bean exists only when neo4j2.http.url is set, so anything that injects it
 * must cope with its absence.
 */
package com.drarenor.athena.athenadeployer.config.neo4j;

import lombok.Data;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 第二个图数据库的 HTTP 事务接口，配置了 neo4j2.http.url 时才存在
 */
@Data
@Configuration
@ConditionalOnProperty(prefix = "neo4j2.http", name = "url")
@ConfigurationProperties(prefix = "neo4j2.http")
public class HttpNeo4j2Config {
    private String url;
    private String password;
}
