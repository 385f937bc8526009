/*
 * Wraps a list of ActionDefinitionDTO entries, each naming one action by id.
 */
package com.drarenor.athena.agiledataquery.domain.action.execution.model;

import java.util.List;

import lombok.Data;

/**
 *  最终解析出来的action执行路径
 */
@Data
public class ActionExecutionPathDTO {

    private List<ActionDefinitionDTO> actionMetadatas;
}
