package com.drarenor.athena.ania.knowledge.server.dto;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import lombok.Data;

/**
 * A question put to an assistant in a chat: the assistant, conversation and local message id, the
 * scene the user picked, and the message itself.
 */
@Data
public class HisAssistantChatDto implements Serializable {

    private String assistantCode;

    private String conversationId;

    private String localMessageId;

    private JSONObject selectScene;

    /**
     * May be null; ConversationMessage then leaves msgType, msgBody and msgExt unset.
     */
    private Message message;

    /**
     * The IM message: ids and accounts, its type, the text, the raw content and ext (JSON text).
     */
    @Data
    public static class Message implements Serializable {

        private String msgId;

        private String from;

        private String to;

        private String type;

        private String text;

        private String content;

        /**
         * JSON text, copied as-is into ConversationMessage.msgExt.
         */
        private String ext;
    }
}
