package com.drarenor.athena.semc.configuration.mqtt;

import org.springframework.integration.annotation.MessagingGateway;
import org.springframework.integration.mqtt.support.MqttHeaders;
import org.springframework.messaging.handler.annotation.Header;
import org.springframework.stereotype.Component;

/**
 * Spring Integration generates the proxy for this gateway; each call becomes a message on
 * mqttOutboundChannel, with the annotated parameters carried as headers and the unannotated one as
 * the payload.
 */
@Component
/**
 *  Mqtt send service.
 *  Note:
 *  After adding @MessagingGateway to MqttGateway, we don't need to add implementations of MqttGateway.
 */
@MessagingGateway(defaultRequestChannel = "mqttOutboundChannel")
public interface MqttGateway {


    /**
     * send message to mqtt with default qos.
     * @param topic
     * @param payload
     */
    void sendToMqtt(@Header(MqttHeaders.TOPIC) String topic,String payload);


    /**
     * send message to mqtt with qos.
     * @param topic
     * @param qos
     * @param payload
     */
    void sendToMqtt(@Header(MqttHeaders.TOPIC) String topic, @Header(MqttHeaders.QOS) int qos, String payload);

    /**
     * Same as the String overload, but the raw bytes are sent as the payload.
     */
    void sendToMqtt(@Header(MqttHeaders.TOPIC) String topic, @Header(MqttHeaders.QOS) int qos, byte[] payload);
}
