/*
 * The factory holds the connection options, and the handler is bound to mqttOutboundChannel
 * through @ServiceActivator. A DirectChannel runs the handler on the sender's thread, and the
 * handler then publishes asynchronously with QoS 1. No default topic is set here, so the topic has
 * to come with each message.
 */
package com.drarenor.athena.semc.configuration.mqtt;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.integration.annotation.ServiceActivator;
import org.springframework.integration.channel.DirectChannel;
import org.springframework.integration.config.EnableIntegration;
import org.springframework.integration.mqtt.core.DefaultMqttPahoClientFactory;
import org.springframework.integration.mqtt.core.MqttPahoClientFactory;
import org.springframework.integration.mqtt.outbound.MqttPahoMessageHandler;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.MessageHandler;

/**
 * Outbound MQTT: mqttOutboundChannel and the Paho handler that publishes its messages.
 */
@Configuration
@EnableIntegration
public class MqttConfig {

    @Bean
    public MqttPahoClientFactory mqttClientFactory(MqttProperties mqttProperties) {
        DefaultMqttPahoClientFactory factory = new DefaultMqttPahoClientFactory();
        MqttConnectOptions options = new MqttConnectOptions();
        // Only one broker URI is used.
        options.setServerURIs(new String[]{mqttProperties.getBroker()});
        // Credentials are set only for a non-blank username, and the password must then be
        // non-null, or toCharArray throws.
        if (StringUtils.isNotBlank(mqttProperties.getUsername())) {
            options.setUserName(mqttProperties.getUsername());
            options.setPassword(mqttProperties.getPassword().toCharArray());
        }
        // Lets Paho reconnect on its own after a lost connection.
        options.setAutomaticReconnect(true);
        factory.setConnectionOptions(options);
        return factory;
    }

    @Bean
    public MessageChannel mqttOutboundChannel() {
        return new DirectChannel();
    }

    @Bean
    @ServiceActivator(inputChannel = "mqttOutboundChannel")
    public MessageHandler mqttOutbound(MqttPahoClientFactory mqttClientFactory, MqttProperties mqttProperties) {
        // The client id gets the suffix -publisher; for example, clientId "semc" connects as
        // "semc-publisher".
        MqttPahoMessageHandler handler = new MqttPahoMessageHandler(mqttProperties.getClientId() + "-publisher", mqttClientFactory);
        // With async set, the send returns without waiting for delivery.
        handler.setAsync(true);
        // QoS 1 delivers at least once, so receivers may see duplicates.
        handler.setDefaultQos(1);
        return handler;
    }
}
