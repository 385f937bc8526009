/*
 * Passes RabbitMQ connection settings and the ESP, MDC, KM and EOC addresses to EspProxyInitialize
 * once, when Spring finishes building this configuration bean.
 */
package com.drarenor.athena.atdm.config;

import com.drarenor.athena.atdm.RemoteProperties;
import com.drarenor.athena.smartdata.sdk.EspProxyInitialize;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

import javax.annotation.PostConstruct;

/**
 * ESP调用(smartdata sdk InvokerProxy)的地址与足迹事件用的RabbitMQ，须在第一次调用前设定
 */
@Configuration
public class EspProxyConfig {

    private final RemoteProperties remoteProperties;

    /**
     * Each RabbitMQ setting falls back to the value after the colon when the property is absent,
     * e.g. host localhost and port 5672.
     */
    @Value("${spring.rabbitmq.host:localhost}")
    private String rabbitMqHost;

    @Value("${spring.rabbitmq.port:5672}")
    private int rabbitMqPort;

    @Value("${spring.rabbitmq.username:guest}")
    private String rabbitMqUsername;

    @Value("${spring.rabbitmq.password:guest}")
    private String rabbitMqPassword;

    @Value("${spring.rabbitmq.virtual-host:/}")
    private String rabbitMqVirtualHost;

    @Value("${km.uri:}")
    private String kmUri;

    public EspProxyConfig(RemoteProperties remoteProperties) {
        this.remoteProperties = remoteProperties;
    }

    @PostConstruct
    public void init() {
        // The arguments are positional: host, port, username, password and virtual host, then the
        // ESP, MDC, KM and EOC URIs.
        EspProxyInitialize.initConfig(rabbitMqHost, rabbitMqPort, rabbitMqUsername, rabbitMqPassword, rabbitMqVirtualHost,
                remoteProperties.getEspUri(), remoteProperties.getMdcUri(), kmUri, remoteProperties.getEocUri());
    }
}
