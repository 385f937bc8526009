/*
 * Binds the engine.rabbitmq.* settings to a bean named engineRabbitProperty; Lombok generates the
 * getters and setters.
 */
package com.drarenor.athena.executionengine.core.property;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * The engine's RabbitMQ connection and listener settings (engine.rabbitmq.*).
 */
@Data
@Component("engineRabbitProperty")
@ConfigurationProperties(prefix = "engine.rabbitmq")
public class RabbitProperty {
    private String host;
    /**
     * Primitive fields such as this one stay at 0 when their property is not set.
     */
    private int port;
    private String username;
    private String password;
    private String virtualHost;
    private int simpleConcurrency;
    private int simpleMaxConcurrency;
    private int simplePrefetch;
    private double simpleMultiplier;
    private long simpleInitialInterval;
    private long simpleMaxInterval;
}
