/*
 * Incoming question for an agent. Validation requires localMessageId and assistantCode, while
 * conversationId and message may be absent. getAssistantChat builds a fresh AgentChatDto from all
 * four fields, so the request can be passed on in the agent server's own type.
 */
package com.drarenor.athena.ania.dto.conversation;

import com.drarenor.athena.ania.agent.server.dto.AgentChatDto;
import com.drarenor.athena.ania.agent.server.dto.AgentMessageDto;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class AgentQuestionDto implements Serializable {

    @NotBlank(message = "localMessageId is not blank")
    private String localMessageId;

    @NotBlank(message = "assistantCode is not blank")
    private String assistantCode;

    private String conversationId;

    private AgentMessageDto message;

    public AgentChatDto getAssistantChat() {
        AgentChatDto agentChatDto = new AgentChatDto();
        agentChatDto.setAssistantCode(this.assistantCode);
        agentChatDto.setLocalMessageId(this.localMessageId);
        agentChatDto.setConversationId(this.conversationId);
        agentChatDto.setMessage(this.message);
        return agentChatDto;
    }
}
