/*
 * Adapts conversations, conversation messages, maps and notices into typed event data and forwards
 * all of them through pushEvent to the MQTT service. Each overload picks the category and takes
 * the tenant and user ids from its payload, and those ids become the topic path.
 */
package com.drarenor.athena.ania.service.notice.impl;

import com.drarenor.athena.ania.common.enums.notice.MessageAction;
import com.drarenor.athena.ania.common.enums.notice.MessageCategory;
import com.drarenor.athena.ania.dto.mqtt.EventMessageData;
import com.drarenor.athena.ania.dto.notice.NoticeDto;
import com.drarenor.athena.ania.mongo.domain.Conversation;
import com.drarenor.athena.ania.mongo.domain.ConversationMessage;
import com.drarenor.athena.ania.service.notice.MqttService;
import com.drarenor.athena.ania.service.notice.NoticeService;

import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class NoticeServiceImpl implements NoticeService {

    private static final Logger log = LoggerFactory.getLogger(NoticeServiceImpl.class);
    @Resource
    private MqttService mqttService;

    @Override
    public void conversationEvent(MessageAction actionType, Conversation conversation) {
        // Conversations use the CONVERSATION category; conversation must be non-null because its
        // ids are read directly.
        EventMessageData<Conversation> messageData = EventMessageData.build(MessageCategory.CONVERSATION, actionType, conversation.getTenantId(), conversation.getUserId(), conversation);
        pushEvent(messageData);
    }

    /**
     * 新建且来源为 1 的消息不推送；推送前清除内容和头信息
     */
    @Override
    public void conversationEvent(MessageAction actionType, ConversationMessage message) {

        // Only a CREATED action whose source equals 1 is skipped; any other action, or any other
        // source, is pushed.
        if (Objects.equals(actionType, MessageAction.CREATED)
                && Objects.equals(1, message.getSource())
        ) {
            return;
        }
        // These setters change the caller's object, so after this call its content and header
        // infos are null.
        message.setContent(null);
        message.setHeaderInfos(null);
        EventMessageData<ConversationMessage> messageData = EventMessageData.build(MessageCategory.MESSAGE, actionType, message.getTenantId(), message.getUserId(), message);
        pushEvent(messageData);
    }

    @Override
    public void conversationEvent(MessageAction actionType, Map param) {
        // MapUtils.getString yields null for a missing key or a null map, and a null id is left
        // out of the topic.
        String tenantId = MapUtils.getString(param, "tenantId");
        String userId = MapUtils.getString(param, "userId");
        EventMessageData<Map> messageData = EventMessageData.build(MessageCategory.MESSAGE, actionType, tenantId, userId, param);
        pushEvent(messageData);
    }

    @Override
    public void noticeMessage(MessageAction actionType, NoticeDto param) {
        // Notices use the NOTICE category; the dto must be non-null.
        EventMessageData<NoticeDto> messageData = EventMessageData.build(MessageCategory.NOTICE, actionType, param.getTenantId(), param.getUserId(), param);
        pushEvent(messageData);
    }

    /**
     * 推送消息
     */
    @Override
    public void pushEvent(EventMessageData<?> eventData) {
        // Every overload ends at this single exit point into the MQTT service.
        mqttService.pushEvent(eventData);
    }

}
