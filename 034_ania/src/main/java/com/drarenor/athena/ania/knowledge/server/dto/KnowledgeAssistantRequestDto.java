/*
 * Request to the knowledge assistant: the IM message fields, the assistant and scene, the tenant
 * and user, and an error flag.
 */
package com.drarenor.athena.ania.knowledge.server.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class KnowledgeAssistantRequestDto {

    private String msgId;

    private String from;

    private String to;

    private String text;

    private String ext;

    private String assistantCode;

    private String assistantSceneCode;

    private String tenantId;

    private String userId;

    private Boolean isError;
}
