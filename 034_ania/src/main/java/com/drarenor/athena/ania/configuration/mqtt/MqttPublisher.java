/*
 * Publishes a UTF-8 text payload to an MQTT topic through an optional MqttClient bean, which is
 * looked up on each call, with QoS 1.
 */
package com.drarenor.athena.ania.configuration.mqtt;

import java.nio.charset.StandardCharsets;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.stereotype.Component;

/**
 * Publishes text messages with the MQTT client (QoS 1); without a configured client it fails.
 */
@Component
public class MqttPublisher {

    private final ObjectProvider<MqttClient> mqttClient;

    public MqttPublisher(ObjectProvider<MqttClient> mqttClient) {
        this.mqttClient = mqttClient;
    }

    public void publish(String topic, String payload) throws MqttException {
        // getIfAvailable returns null when there is no MqttClient bean, so the publisher still
        // loads without MQTT and fails only when used.
        MqttClient client = mqttClient.getIfAvailable();
        if (client == null) {
            throw new IllegalStateException("mqtt client is not configured");
        }
        MqttMessage message = new MqttMessage(payload.getBytes(StandardCharsets.UTF_8));
        message.setQos(1);
        client.publish(topic, message);
    }
}
