/*
 * Handlers for delayed messages, each naming the message type it serves through supportKey.
 */
package com.drarenor.athena.atmc.message.service;

import com.drarenor.athena.atmc.message.domain.DelayMessageDTO;

/**
 * 延迟消息处理器，以 supportKey 对应消息类型
 */
public interface DelayMessageHandler {

    String supportKey();

    void handle(DelayMessageDTO delayMessageDTO);
}
