/*
 * Component fields for navigating to a task: taskId and link schemas, navigation type, message,
 * target task ID and warning flag.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import lombok.Data;

@Data
public class NavigateToTaskComponent extends AbstractComponent {

    private String taskIdSchema;
    private String linkSchema;
    private String navigateType;
    private String message;
    /**
     * 任务ID
     */
    private Long navigateTaskId;

    private Boolean warning;
}
