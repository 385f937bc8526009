package com.drarenor.athena.atmc.message.eventbus.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import lombok.Data;

/**
 * RecordAgentChangeMsgEvent
 */
@Data
public class RecordAgentChangeMsgEvent {
    private String operatorType;
    private AuthoredUser authoredUser;
    private AgentChangeDTO agentChangeDTO;

    @Data
    public static class AgentChangeDTO {
    }
}
