/*
 * Event to record a message about an agent change, carrying the operator type, the acting user and
 * the agent id with its date range.
 */
package com.drarenor.athena.atmc.message.eventbus.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.domain.AgentChangeDTO;
import lombok.Data;

/**
 * RecordAgentChangeMsgEvent
 */
@Data
public class RecordAgentChangeMsgEvent {
    private String operatorType;
    private AuthoredUser authoredUser;
    private AgentChangeDTO agentChangeDTO;
}
