package com.drarenor.athena.semc.service.mq.impl;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.semc.configuration.mqtt.MqttGateway;
import com.drarenor.athena.semc.configuration.mqtt.MqttProperties;
import com.drarenor.athena.semc.dto.mq.MessageDO;
import com.drarenor.athena.semc.service.mq.MessageSendService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import lombok.RequiredArgsConstructor;

/**
 * Publishes a message to the clients over MQTT, on topic {clientId}/{serverName}/{dstClientId} as
 * TodoNoticeMq does; the user the message is for is the appCode when the message names none.
 */
@Service
@RequiredArgsConstructor
public class MessageSendServiceImpl implements MessageSendService {

    private static final Logger log = LoggerFactory.getLogger(MessageSendServiceImpl.class);

    private final MqttGateway mqttGateway;

    private final MqttProperties mqttProperties;

    @Override
    public void sendToClient(String appCode, MessageDO message, String dstClientId) {
        // The passed message is changed in place: its userId falls back to appCode only when null.
        if (message.getUserId() == null) {
            message.setUserId(appCode);
        }
        // Example: clientId "c1", serverName "srv" and dstClientId "d9" give topic "c1/srv/d9".
        String topic = mqttProperties.getClientId() + "/" + mqttProperties.getServerName() + "/" + dstClientId;
        // QoS 2 asks MQTT for exactly-once delivery.
        mqttGateway.sendToMqtt(topic, 2, JSON.toJSONString(message));
        log.info("sendToClient topic:{}, user:{}", topic, message.getUserId());
    }
}
