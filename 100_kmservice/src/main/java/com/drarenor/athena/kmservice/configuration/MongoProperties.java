/*
 * Holds connection settings bound from properties under spring.data.mongodb.km.
 */
package com.drarenor.athena.kmservice.configuration;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "spring.data.mongodb.km")
public class MongoProperties {
    private String uri;
    private String database;
    private String databaseTenant;
    /**
     * Defaults to 10*60*1000 = 600000 unless the property is set.
     */
    private int maxConnectionIdleTime = 10*60*1000;
}
