/*
 * Lombok-generated accessors carry a skill id and agent name pairing.
 */
package com.drarenor.athena.ania.helper.dto.skc.command;

import lombok.Data;

@Data
public class AgentBaseInfoDto {
    private String skillId;
    private String agentName;
}
