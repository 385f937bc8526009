/*
 * Mongo document for a conversation with an agent: conversation, section and agent ids, its types,
 * titles and icon, its owner, status, availability and last update. conversationReceive copies its
 * conversation, section and agent ids into new messages.
 */
package com.drarenor.athena.ania.mongo.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@Builder
@AllArgsConstructor
@Document("conversation")
public class Conversation {

    @Id
    private String id;

    private String conversationId;

    private String sectionId;

    private String agentId;

    private Integer agentType;

    private Integer conversationType;

    private String title;

    private String sessionTitle;

    private String iconUrl;

    private String tenantId;

    private String userId;

    private Integer status;

    private Boolean isAvailable;

    private Long updateTime;
}
