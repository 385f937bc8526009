/*
 * Carries one activity of a task as a plain value object with Lombok getters and setters, linking
 * backlog, activity, task and work item IDs to its performer, any agent performer, state and
 * timing.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class TaskActivityItemVO {

    private Long backlogId;

    private Long activityId;

    private String performerId;

    private String performerName;

    private Integer performerType;

    private String agentPerformerId;

    private String agentPerformerName;

    private Integer createType;

    private String workItemId;

    private String fromWorkItemId;

    private Integer state;

    private Integer subState;

    private LocalDateTime createTime;

    private LocalDateTime closedTime;

    private Long groupId;

    private String comment;

    private Long taskId;

    private String taskDefCode;

    private String bpmTaskUid;

    /**
     * Each entry is a free-form name-to-value map, and no structure is enforced here.
     */
    private List<Map<String,Object>> dataItems;

    private List<String> uniKeys;
}
