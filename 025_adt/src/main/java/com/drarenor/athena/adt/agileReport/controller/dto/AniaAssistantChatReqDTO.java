/*
 * Chat request naming an assistant and a conversation, with one nested message that holds message
 * and section ids plus a free-form extension map.
 */
package com.drarenor.athena.adt.agileReport.controller.dto;

import java.util.Map;

import lombok.Data;

/**
 * 安妮助理对话请求
 */
@Data
public class AniaAssistantChatReqDTO {

    private String assistantId;

    private String conversationId;

    private Message message;

    @Data
    public static class Message {

        private String messageId;

        private String sectionId;

        private Map<String, Object> extData;
    }
}
