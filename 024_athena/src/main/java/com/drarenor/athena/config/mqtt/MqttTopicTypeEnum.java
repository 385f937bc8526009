/*
 * Defines a single topic type, USER, whose type string is user.
 */
package com.drarenor.athena.config.mqtt;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * 消息推送的主题类型
 */
@Getter
@RequiredArgsConstructor
public enum MqttTopicTypeEnum {

    USER("user");

    private final String type;
}
