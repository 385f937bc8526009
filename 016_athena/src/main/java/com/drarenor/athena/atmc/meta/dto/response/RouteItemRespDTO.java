/*
 * Response holder for one route entry: identifying strings plus the task panel activities attached
 * to that route.
 */
package com.drarenor.athena.atmc.meta.dto.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;

@Builder
@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class RouteItemRespDTO {
    private String id;
    private String name;
    private String pass;
    private String type;
    /**
     * Package-private, yet Lombok still generates public accessors and a builder method for it.
     */
    List<TaskPanelActivityRespDTO> taskCodes;
}
