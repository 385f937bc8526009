/*
 * Copies a stored command chain into an output view.
 */
package com.drarenor.athena.ania.dto.command;

import com.drarenor.athena.ania.mongo.domain.CommandChain;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * A command chain as shown: its commands, its assistants and their names and icons.
 */
@Data
public class CommandChainVo {

    private String id;

    private String name;

    private List<String> commands;

    private List<String> assistants;

    private List<Map<String, Object>> assistantInfo;

    private Long updateTime;

    /**
     * Copies the id, name, command list, assistant list and update time. assistantInfo is not set
     * here and stays null until a caller fills it.
     */
    public static CommandChainVo convert(CommandChain commandChain) {
        CommandChainVo vo = new CommandChainVo();
        vo.setId(commandChain.getId());
        vo.setName(commandChain.getName());
        vo.setCommands(commandChain.getCommands());
        vo.setAssistants(commandChain.getAssistants());
        vo.setUpdateTime(commandChain.getUpdateTime());
        return vo;
    }
}
