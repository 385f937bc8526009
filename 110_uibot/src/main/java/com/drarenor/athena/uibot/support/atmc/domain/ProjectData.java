/*
 * Holds one project's ids, tenant, start, end and process-creation times, source ids, process data
 * map, card state and card id; Lombok's @Data generates its accessors, equals, hashCode and
 * toString.
 */
package com.drarenor.athena.uibot.support.atmc.domain;

import lombok.Data;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

@Data
public class ProjectData {

    private Long projectId;

    private String projectName;

    private String tmProjectId;

    private String tenantId;

    private LocalDateTime startTime;

    private LocalDateTime endTime;

    private LocalDateTime processCreateTime;

    private List<Object> sourceIds;

    private Map<String,Object> projectBpmData;

    private Integer projectCardState;

    private Long projectCardId;

    private String chargeId;

}
