/*
 * Links an action to a task in a process by their ids, and carries the task's name, its duty role
 * and the process and action parameter lists.
 */
package com.drarenor.athena.knowledgegraph.action.model;

import java.util.List;
import lombok.Data;

@Data
public class TaskActionDefinitionDTO {

    private String type;

    private List<ProcessParamDTO> processParams;

    private String taskName;

    private DutyRoleDTO dutyRole;

    private List<ActionParamDTO> actionParams;

    private String processId;

    private String taskId;

    private String actionId;
}
