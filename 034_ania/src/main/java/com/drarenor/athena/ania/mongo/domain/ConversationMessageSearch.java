/*
 * Mongo entry that ties a keyword to one message of a conversation by messageId and index, with
 * its owning tenant and user and a creation time.
 */
package com.drarenor.athena.ania.mongo.domain;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@Document("conversation_message_search")
public class ConversationMessageSearch {

    @Id
    private String id;

    private String conversationId;

    private String messageId;

    private String keyword;

    private Integer index;

    private String tenantId;

    private String userId;

    private Long createTime;
}
