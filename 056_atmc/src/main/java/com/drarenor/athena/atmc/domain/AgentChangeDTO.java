/*
 * An agent id with its begin and end dates, kept as strings.
 */
package com.drarenor.athena.atmc.domain;

import lombok.Data;

/**
 * AgentChangeDTO
 */
@Data
public class AgentChangeDTO {
    private String agentId;
    private String agentBeginDate;
    private String agentEndDate;
}
