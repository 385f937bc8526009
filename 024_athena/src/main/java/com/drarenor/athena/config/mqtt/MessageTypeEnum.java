/*
 * Defines a single message type, AUTH_NOTICE, whose code is authNotice.
 */
package com.drarenor.athena.config.mqtt;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * 用户消息类型
 */
@Getter
@RequiredArgsConstructor
public enum MessageTypeEnum {

    AUTH_NOTICE("authNotice");

    private final String code;
}
