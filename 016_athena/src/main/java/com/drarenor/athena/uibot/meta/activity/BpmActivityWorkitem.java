/*
 * Holds one workitem record as a mutable bean. Its only behaviour is what Lombok generates:
 * getters, setters, a builder, and all-args and no-args constructors.
 */
package com.drarenor.athena.uibot.meta.activity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.time.LocalDateTime;

/**
 * BPM Activity Workitem meta data.
 */
@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class BpmActivityWorkitem {

    /**
     * Every field is a boxed or reference type, so any field not given to the builder or
     * constructor stays null.
     */
    private Long id;
    private Long activityStepId;
    private LocalDateTime createTime;
    /**
     * This is a separate timestamp from createTime, and nothing here checks how the two relate.
     */
    private LocalDateTime closedTime;
    private String performerId;
    private String performerName;
    /**
     * This is a String identifier kept apart from the numeric id; no code here links the two.
     */
    private String workitemId;
    private String comment;
    private Integer performerType;
    private Integer subState;
    private Long overdueWorkitemId;
    private Integer type;
    private Integer createType;
    private String approvalState;
    private String fromWorkitemId;
    private Long groupId;
    private String targetTenantId;
    private Integer importance;
    private String importanceSource;
    private String commonPerformerId;
    private String abnormalTaskState;

}
