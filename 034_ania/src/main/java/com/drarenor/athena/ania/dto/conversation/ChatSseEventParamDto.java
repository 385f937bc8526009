/*
 * SSE event parameters for a chat: a FusionAssistantVo and an AgentChatDto on top of
 * AbstractSseEventParam's fields, which equals and hashCode also include.
 */
package com.drarenor.athena.ania.dto.conversation;

import com.drarenor.athena.ania.agent.server.dto.AgentChatDto;
import com.drarenor.athena.ania.dto.AbstractSseEventParam;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantVo;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class ChatSseEventParamDto extends AbstractSseEventParam {

    private FusionAssistantVo fusionAssistant;
    private AgentChatDto agentChatInfo;
}
