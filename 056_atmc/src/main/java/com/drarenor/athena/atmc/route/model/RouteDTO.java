/*
 * Describes one route: its activity details, its own id and name, a pass value, task and main task
 * ids, an integer selected value, branch index and order.
 */
package com.drarenor.athena.atmc.route.model;

import com.drarenor.athena.atmc.route.model.RouteDetailDTO;
import lombok.Data;

import java.util.List;

/**
 * RouteDTO
 */
@Data
public class RouteDTO {
    private List<RouteDetailDTO> activities;
    private Long id;
    private String routeName;
    private String pass;
    private Long taskId;
    private Long mainTaskId;
    private Integer selected;
    private Integer branchIndex;
    private Integer routeOrder;
}
