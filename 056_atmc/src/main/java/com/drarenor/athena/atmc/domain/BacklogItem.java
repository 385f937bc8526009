/*
 * MyBatis-Plus entity for the backlog_item table: one backlog entry with its name, URI, closed
 * flag, type, importance, performer, content, times, tenant and links to BPM activity, step and
 * task.
 */
package com.drarenor.athena.atmc.domain;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.time.LocalDateTime;

/**
 * BacklogItem
 */
@Data
@TableName("backlog_item")
public class BacklogItem {
    /**
     * id and activityId are primitive long, so an unset value reads 0 rather than null, unlike the
     * boxed Long ids.
     */
    private long id;
    private String name;
    private String uri;
    private boolean closed;
    private int type;
    private int importance;
    private String importanceSource;
    private Long bpmActivityId;
    private Long reassignFromId;
    private String approvalState;
    private Long backlogId;
    private Long taskId;
    private long activityId;
    private String performerName;
    private String performerId;
    private String content;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private String tenantId;
    private Long bpmActivityStepId;
}
