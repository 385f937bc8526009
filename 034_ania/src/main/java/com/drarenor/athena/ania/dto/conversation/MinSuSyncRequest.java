/*
 * Identifies an agent, a conversation, a tenant and a user; it is posted as the body of the
 * conversation-delete sync.
 */
package com.drarenor.athena.ania.dto.conversation;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class MinSuSyncRequest {

    private String agentId;

    private String conversationId;

    private String tenantId;

    private String userId;
}
