package com.drarenor.athena.cdme.core.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 侦测引擎的 RabbitMQ 连接与消费设置 (cdme.rabbitmq.*)
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "cdme.rabbitmq")
public class CdmeRabbitMQProp {

    private String host;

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
