/*
 * Adds a task id to the start-process action definition it extends.
 */
package com.drarenor.athena.kmservice.action.execution.model;

import lombok.Data;

@Data
public class StartTaskActionDefinitionDTO extends StartProcessActionDefinitionDTO {

    private String taskId;
}
