/*
 * Contract for sending notification events: each conversationEvent overload and noticeMessage wrap
 * a conversation, a conversation message, a raw map or a notice together with a message action
 * into event data, and pushEvent sends event data that is already built.
 */
package com.drarenor.athena.ania.service.notice;

import com.drarenor.athena.ania.common.enums.notice.MessageAction;
import com.drarenor.athena.ania.dto.mqtt.EventMessageData;
import com.drarenor.athena.ania.dto.notice.NoticeDto;
import com.drarenor.athena.ania.mongo.domain.Conversation;
import com.drarenor.athena.ania.mongo.domain.ConversationMessage;

import java.util.Map;

public interface NoticeService {
    void conversationEvent(MessageAction actionType, Conversation conversation);

    void conversationEvent(MessageAction actionType, ConversationMessage message);

    void conversationEvent(MessageAction actionType, Map param);


    void noticeMessage(MessageAction actionType, NoticeDto param);

    void pushEvent(EventMessageData<?> eventData);
}
