/*
 * Carries one card's project, task, EOC and data-source details; Lombok's @Data generates its
 * accessors, equals and hashCode.
 */
package com.drarenor.athena.atmc.task.model;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.Set;

import lombok.Data;

@Data
public class TaskDataSourcesDto {
    private Long cardId;
    private Long projectId;
    private String projectName;
    private String tmTaskId;
    private LocalDateTime startTime;
    private String eocCode;
    private String eocName;
    private Integer eocType;
    /**
     * Set, so each source id is kept only once.
     */
    private Set<String> sourceIds;
    private Map<String, Object> sourceDetailAction;
    private Map<String,String> businessUnit;
}
