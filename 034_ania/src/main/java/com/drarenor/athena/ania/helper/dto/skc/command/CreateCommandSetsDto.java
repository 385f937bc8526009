/*
 * Request body for creating one command set, built from a create command and an optional
 * assistant.
 */
package com.drarenor.athena.ania.helper.dto.skc.command;

import com.drarenor.athena.ania.dto.dialogue.FusionAssistantVo;
import com.drarenor.athena.ania.dto.nna.CreateCommandDto;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * SKC request to create a user's command set (frequent phrase) for agents.
 */
@Data
public class CreateCommandSetsDto {

    private String name;

    private String content;

    /**
     * Defaults to common_instruction, and build() never changes it.
     */
    private String category = "common_instruction";

    /**
     * Starts as an empty list so build() can add to it; without an assistant the request carries
     * an empty agents list.
     */
    private List<AgentBaseInfoDto> agents = new ArrayList<>();

    public static CreateCommandSetsDto build(CreateCommandDto dto, FusionAssistantVo fusionAssistantVo) {
        CreateCommandSetsDto sets = new CreateCommandSetsDto();
        sets.setName(dto.getName());
        sets.setContent(dto.getContent());
        if (fusionAssistantVo != null) {
            AgentBaseInfoDto agent = new AgentBaseInfoDto();
            // The assistant id is sent as the agent's skill id.
            agent.setSkillId(fusionAssistantVo.getAssistantId());
            agent.setAgentName(fusionAssistantVo.getAssistantName());
            sets.getAgents().add(agent);
        }
        return sets;
    }
}
