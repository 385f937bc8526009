/*
 * Identifies a conversation and the agent, agent type code and version to query it with.
 */
package com.drarenor.athena.ania.dto.conversation;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ConversationInfoQueryDto {

    private String conversationId;

    private String agentId;

    private Integer agentType;

    private String version;
}
