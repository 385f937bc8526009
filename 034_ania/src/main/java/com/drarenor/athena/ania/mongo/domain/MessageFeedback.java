/*
 * Mongo document in message_feedback recording the feedback type, action and detail map given for
 * one message of a conversation, with a modification time.
 */
package com.drarenor.athena.ania.mongo.domain;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@ToString
@Document("message_feedback")
public class MessageFeedback {

    private String conversationId;
    /**
     * With this unique index in place, Mongo rejects a second document carrying the same
     * messageId, so each message has at most one feedback record.
     */
    @Indexed(unique = true)
    private String messageId;
    private Integer feedbackType;
    private String action;
    private Map FeedbackDetail;

    private Long modifyTime;
}
