/*
 * Carries one task's id and code with its exception entries, and can be created through a Lombok
 * builder or either constructor.
 */
package com.drarenor.athena.atmc.task.model.taskEngine;

import com.drarenor.athena.atmc.http.domain.task.TaskExceptionDTO;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TaskPanelExceptionDTO {

    private long taskId;
    private String taskCode;
    /**
     * Set on its own; nothing here keeps it equal to the size of exceptionTasks.
     */
    private int exceptionSize;
    private List<TaskExceptionDTO> exceptionTasks;

}
