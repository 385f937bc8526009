/*
 * Picks the storage implementation that matches the assistant's subtype and runs it. A subtype
 * with no implementation is skipped, and any exception, including one from a null assistant, is
 * logged rather than rethrown.
 */
package com.drarenor.athena.ania.service.impl;

import com.drarenor.athena.ania.entity.ImMessageLog;
import com.drarenor.athena.ania.mongo.domain.Assistant;
import com.drarenor.athena.ania.service.MessageEnterSearch;

import java.util.Objects;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

/**
 * 消息入库策略类
 */
@Component
@Slf4j
public class MessageEnterSearchStrategy {
    @Resource
    private MessageEnterSearchFactory messageEnterSearchFactory;

    /**
     * 消息入库
     * @param imMessageLog
     * @param assistant
     */
    public void singleandler(ImMessageLog imMessageLog, Assistant assistant) {
        try {
            // A null assistant makes this line throw, which is caught and logged below.
            MessageEnterSearch messageEnterSearchService = messageEnterSearchFactory.getMessageEnterSearchService(assistant.getAssistantSubType());
            if (Objects.nonNull(messageEnterSearchService)) {
                messageEnterSearchService.enter(imMessageLog, assistant);
            }
        } catch (Exception e) {
            log.error("消息入库失败：{}", e);
        }
    }
}
