/*
 * One page of command chains in a response. hasMore says whether another page exists, and NON_NULL
 * omits commands from the JSON when it is null.
 */
package com.drarenor.athena.ania.dto.command;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@AllArgsConstructor
@NoArgsConstructor
public class CommandChainPageVo {

    @ApiModelProperty("是否还有更多")
    private boolean hasMore;

    @ApiModelProperty("指令链集合")
    private List<CommandChainVo> commands;
}
