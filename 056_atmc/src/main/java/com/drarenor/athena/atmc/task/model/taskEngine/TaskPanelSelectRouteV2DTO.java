/*
 * Same route-selection shape as TaskPanelSelectRouteDTO, except that activities are route items
 * and there is no merge-route list.
 */
package com.drarenor.athena.atmc.task.model.taskEngine;

import com.drarenor.athena.atmc.route.model.RouteItemDTO;
import lombok.Data;

import java.util.List;

@Data
public class TaskPanelSelectRouteV2DTO {

    private  Long  routeId;
    private  String  routeName;
    private  Long  taskId;
    private List<RouteItemDTO> activities;



}
