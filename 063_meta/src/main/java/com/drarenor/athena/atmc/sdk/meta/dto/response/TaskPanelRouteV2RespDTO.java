/*
 * Pairs a route count with the one selected route and its steps.
 */
package com.drarenor.athena.atmc.sdk.meta.dto.response;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TaskPanelRouteV2RespDTO {
    private int routeNum;
    private TaskPanelSelectRouteV2RespDTO selectRoute;
}
