/*
 * Gathers what the task panel uses: the extended task, its route summary, an untyped reassign map,
 * and the panel activities.
 */
package com.drarenor.athena.atmc.task.model;

import com.drarenor.athena.atmc.common.domain.TaskPanelActivityDTO;
import com.drarenor.athena.atmc.common.domain.task.TaskExtendDTO;
import com.drarenor.athena.atmc.task.model.taskEngine.TaskPanelRouteDTO;
import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * TaskPanelDTO
 */
@Data
public class TaskPanelDTO {
    private TaskExtendDTO task;
    private TaskPanelRouteDTO route;
    private Map reassign;
    private List<TaskPanelActivityDTO> activities;
}
