package com.drarenor.athena.ania.helper.dto.skc.command;

import java.util.List;

import lombok.Data;

/**
 * SKC request that moves a saved question into a command set of the user it belongs to.
 */
@Data
public class CreateCommandSetsBrushDto {

    private String name;

    private String content;

    /**
     * Defaults to common_instruction, as in CreateCommandSetsDto.
     */
    private String category = "common_instruction";

    /**
     * Null unless set; there is no empty default here.
     */
    private List<AgentBaseInfoDto> agents;

    private List<UserInfos> userInfos;
}
