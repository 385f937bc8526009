/*
 * Describes one task's data sources: its card, project, start time, eoc code and type, source ids
 * and business unit.
 */
package com.drarenor.athena.atmc.sdk.meta.dto.response;

import lombok.Getter;
import lombok.Setter;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.Set;

@Setter
@Getter
public class TaskDataSourceRespDTO {
    private Long cardId;
    private Long projectId;
    private String projectName;
    private String tmTaskId;
    private LocalDateTime startTime;
    private String eocCode;
    private String eocName;
    private Integer eocType;
    private Set<String> sourceIds;
    /**
     * Loosely typed here, unlike the typed map that TaskDataSourcesRespDTO keeps under the same
     * name.
     */
    private Map<String, Object> sourceDetailAction;
    private Map<String, Object> businessUnit;
}
