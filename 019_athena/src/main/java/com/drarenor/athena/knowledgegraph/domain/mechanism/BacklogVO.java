/*
 * Data holder for one backlog entry: its IDs, performer, close flag, planned end time, task and
 * project names, and open-ended variable and result maps.
 */
package com.drarenor.athena.knowledgegraph.domain.mechanism;

import lombok.Data;

import java.util.Date;
import java.util.Map;

@Data
public class BacklogVO {
    private Long backlogId;
    private Long taskId;
    private String performerId;
    private String performerName;
    /**
     * This is a boxed Boolean, so it may be null as well as true or false.
     */
    private Boolean closed;
    private Date planEndTime;
    private String personInCharge;
    private String taskName;
    private String taskDefName;
    private String projectName;
    private String projectDefName;
    private Map<String, Object> variables;
    private Map<String, Object> executeResult;
}
