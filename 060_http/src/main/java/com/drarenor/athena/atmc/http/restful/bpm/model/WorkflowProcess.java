/*
 * Data holder for one workflow activity: its timing, state codes, informer data and work items.
 * Lombok @Data generates its accessors, equals, hashCode and toString.
 */
package com.drarenor.athena.atmc.http.restful.bpm.model;

import lombok.Data;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

@Data
public class WorkflowProcess {
    private String activityId;

    private String activityName;

    private LocalDateTime startTime;

    private LocalDateTime completedTime;

    /**
     * Raw Map, so keys and values carry no type and readers must cast.
     */
    private Map informer;

    private String signType;

    private Integer state;

    private Integer subState;

    private String noticeInformer;

    private List<WorkflowWorkItem> workItems;
}
