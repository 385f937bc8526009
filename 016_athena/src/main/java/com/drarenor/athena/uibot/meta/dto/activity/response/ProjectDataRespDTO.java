/*
 * Plain carrier for one project's data, with builder, getters, setters and constructors generated
 * by Lombok. The times use LocalDateTime and carry no zone, and sourceIds and projectBpmData hold
 * untyped Object values.
 */
package com.drarenor.athena.uibot.meta.dto.activity.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Setter
@Getter
public class ProjectDataRespDTO {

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
