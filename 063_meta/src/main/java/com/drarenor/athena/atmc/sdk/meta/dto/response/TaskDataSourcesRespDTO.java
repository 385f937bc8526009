/*
 * Groups several task data-source entries with one shared map of detail actions keyed by string.
 */
package com.drarenor.athena.atmc.sdk.meta.dto.response;

import com.drarenor.athena.uibot.meta.dto.activity.response.TmQueryActionRespDTO;
import lombok.Getter;
import lombok.Setter;

import java.util.List;
import java.util.Map;

@Setter
@Getter
public class TaskDataSourcesRespDTO {
    private List<TaskDataSourceRespDTO> dataSourcesList;
    private Map<String, TmQueryActionRespDTO> sourceDetailAction;
}
