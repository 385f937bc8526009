/*
 * Holds one work item of a BPM activity step as a response object. Lombok generates getters,
 * setters, no-argument and all-argument constructors and a builder, and no field is checked or
 * defaulted.
 */
package com.drarenor.athena.uibot.meta.dto.activity.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.time.LocalDateTime;

@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class BpmActivityWorkitemRespDTO {
    private Long id;

    private Long activityStepId;

    private LocalDateTime createTime;

    private LocalDateTime closedTime;

    private String performerId;

    private String performerName;

    private String workitemId;

    private String comment;

    /**
     * This is a boxed Integer, so a value that is never set stays null rather than zero. The same
     * holds for every other Integer and Long field here.
     */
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
