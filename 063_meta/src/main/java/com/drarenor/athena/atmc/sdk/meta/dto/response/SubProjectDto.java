/*
 * Mutable sub-project response pairing card, project and task ids with a state and a nested route
 * payload.
 */
package com.drarenor.athena.atmc.sdk.meta.dto.response;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SubProjectDto {
    private Long projectCardId;
    private Long projectId;
    private Integer state;
    private String tmTaskId;
    private TaskPanelV2DTO taskRouteInfo;
}
