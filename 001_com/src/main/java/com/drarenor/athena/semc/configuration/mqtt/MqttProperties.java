/*
 * Binds mqtt.broker, mqtt.client-id and the other keys onto these fields. The broker is one URI,
 * clientId is the base of the publisher id, and username and password apply only when username is
 * not blank.
 */
package com.drarenor.athena.semc.configuration.mqtt;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

import lombok.Data;

/**
 * MQTT broker settings (mqtt.*).
 */
@Data
@Component
@ConfigurationProperties(prefix = "mqtt")
public class MqttProperties {

    private String broker;

    private String clientId;

    private String username;

    private String password;

    private String serverName;
}
