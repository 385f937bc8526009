/*
 * Holds one workitem record of a BPM activity step as a plain mutable object with no logic of its
 * own. Every field is a wrapper or reference type, so any of them may be null when unset.
 */
package com.drarenor.athena.uibot.meta.dto.activity.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.time.LocalDateTime;

/**
 * Lombok generates a builder, getters, setters and both constructors. The all-args constructor
 * takes fields in declaration order, so reordering or adding fields changes its signature.
 */
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Setter
@Getter
public class BpmActivityWorkitem {

    // 主键
    private Long id;

    // BPM Activity Step ID
    private Long activityStepId;

    // 任务创建时间
    private LocalDateTime createTime;

    // 任务关闭时间
    private LocalDateTime closedTime;

    // 人员ID
    private String performerId;

    // 人员姓名
    private String performerName;

    // 任务id
    private String workitemId;

    // 意见
    private String comment;

    // 执行人类型
    private Integer performerType;

    // 工作项状态
    private Integer subState;

    // 过期workitem
    private Long overdueWorkitemId;

    // 操作类型
    private Integer type;

    //创建类型
    private Integer createType;

    //签核状态
    private String approvalState;
    //前一条workitemId
    private String fromWorkitemId;

    //workflow group id
    private Long groupId;

    /**
     * 目标租户id
     */
    private String targetTenantId;

    /**
     * Integer rather than int, so a missing importance stays null instead of defaulting to 0.
     */
    private Integer importance;
    private String importanceSource;

    /**
     * 协同任务被指派人员
     */
    private String commonPerformerId;

    /**
     * 记录异常协同任务的状态
     */
    private String abnormalTaskState;
}
