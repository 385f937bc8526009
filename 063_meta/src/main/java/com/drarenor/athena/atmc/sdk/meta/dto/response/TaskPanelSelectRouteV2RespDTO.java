/*
 * Names a chosen route, the task it belongs to and its list of route steps.
 */
package com.drarenor.athena.atmc.sdk.meta.dto.response;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Setter
@Getter
public class TaskPanelSelectRouteV2RespDTO {
    private Long routeId;
    private String routeName;
    private Long taskId;
    private List<RouteItemRespDTO> activities;
}
