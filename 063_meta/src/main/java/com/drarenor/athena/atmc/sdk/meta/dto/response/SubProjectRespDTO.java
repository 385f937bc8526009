/*
 * Links a project card and project to a task id and that task's panel and route data.
 */
package com.drarenor.athena.atmc.sdk.meta.dto.response;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class SubProjectRespDTO {

    private Long projectCardId;

    private Long projectId;

    private Integer state;

    private String tmTaskId;

    private TaskPanelV2RespDTO taskRouteInfo;

}
