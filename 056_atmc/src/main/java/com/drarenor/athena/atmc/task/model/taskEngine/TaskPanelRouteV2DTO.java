/*
 * Same shape as TaskPanelRouteDTO but holding the V2 selected route type; routeNum also defaults
 * to 0.
 */
package com.drarenor.athena.atmc.task.model.taskEngine;

import com.drarenor.athena.atmc.task.model.taskEngine.TaskPanelSelectRouteV2DTO;
import lombok.Data;

/**
 * TaskPanelRouteV2DTO
 */
@Data
public class TaskPanelRouteV2DTO {
    private TaskPanelSelectRouteV2DTO selectRoute;
    private int routeNum;
}
