/*
 * Carries one task row for a task-list response, with Lombok generating accessors, a builder and
 * both constructors. Jackson serializes the unannotated fields as JSON properties.
 */
package com.drarenor.athena.atmc.common.domain.task;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Data
public class TaskListRespDTO {

    private String taskName;
    private String startTime;
    private String updateTime;
    private String stagnateTime;
    private String chargePersonName;
    private String status;
    private Integer mainTaskEmergencyCount;
    private  Integer importanceCount;
    private Integer exception;
    private String taskId;
    private Integer type;

    /**
     * This field and the three below carry JsonIgnore, so Jackson leaves them out of serialized
     * JSON and skips them when reading it.
     */
    @JsonIgnore
    private Integer emergency;
    @JsonIgnore
    private Integer importance;

    @JsonIgnore
    private String taskEndTime;

    @JsonIgnore
    private String processCloseTime;
}
