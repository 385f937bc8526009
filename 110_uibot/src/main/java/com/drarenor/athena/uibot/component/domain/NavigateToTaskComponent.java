/*
 * Component data for navigating to a task: schema names, navigation type, message, target task id
 * and a warning flag.
 */
package com.drarenor.athena.uibot.component.domain;

import lombok.Data;

@Data
public class NavigateToTaskComponent extends AbstractComponent {

    /**
     * 任务编号(taskId)
     */
    private String taskIdSchema;
    private String linkSchema;
    private String navigateType;
    private String message;
    private Long navigateTaskId;
    private Boolean warning;
}
