/*
 * Route count as a primitive int, which defaults to 0, plus the selected route.
 */
package com.drarenor.athena.atmc.task.model.taskEngine;

import com.drarenor.athena.atmc.task.model.taskEngine.TaskPanelSelectRouteDTO;
import lombok.Data;

/**
 * TaskPanelRouteDTO
 */
@Data
public class TaskPanelRouteDTO {
    private int routeNum;
    private TaskPanelSelectRouteDTO selectRoute;
}
