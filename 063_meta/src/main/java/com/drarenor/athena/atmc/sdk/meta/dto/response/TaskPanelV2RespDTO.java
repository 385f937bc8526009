/*
 * Bundles a task with its panel activities, reassignment data and route selection for one panel
 * view.
 */
package com.drarenor.athena.atmc.sdk.meta.dto.response;

import lombok.Getter;
import lombok.Setter;

import java.util.List;
import java.util.Map;

@Setter
@Getter
public class TaskPanelV2RespDTO {
    private AtmcTaskRespDTO task;
    private List<TaskPanelActivityRespDTO> activities;
    private Map reassign;
    private TaskPanelRouteV2RespDTO route;
    private Boolean isPTM;
}
