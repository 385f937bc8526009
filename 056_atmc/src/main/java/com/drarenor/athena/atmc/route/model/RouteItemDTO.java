/*
 * Describes a route item by id, name and type, with a pass value and the task panel activities
 * held under taskCodes.
 */
package com.drarenor.athena.atmc.route.model;

import com.drarenor.athena.atmc.common.domain.TaskPanelActivityDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqType;
import lombok.Data;

import java.util.List;

/**
 * RouteItemDTO
 */
@Data
public class RouteItemDTO {
    private String pass;
    private List<TaskPanelActivityDTO> taskCodes;
    private String id;
    private String name;
    private String type;
}
