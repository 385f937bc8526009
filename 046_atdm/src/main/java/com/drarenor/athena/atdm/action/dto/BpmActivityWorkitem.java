/*
 * Holds one workitem record of a BPM activity step as a plain data object with no logic of its
 * own. It refers to its step through activityStepId, to an overdue item through overdueWorkitemId
 * and to a forwarded original through fromWorkitemId. Numeric codes and state strings are kept
 * exactly as set, with no checks.
 */
package com.drarenor.athena.atdm.action.dto;

import lombok.Data;

import java.time.LocalDateTime;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field; all fields
 * are boxed or reference types, so each stays null until set.
 */
@Data
public class BpmActivityWorkitem {

    /**
     * 執行時間ID
     */
    private Long id;
    /**
     * 關聯步驟序號
     */
    private Long activityStepId;
    /**
     * 建立時間
     */
    private LocalDateTime createTime;
    /**
     * 關閉時間
     */
    private LocalDateTime closedTime;
    /**
     * 參與者ID
     */
    private String performerId;
    /**
     * 參與者姓名
     */
    private String performerName;
    /**
     * 工作項唯一標識
     */
    private String workitemId;
    /**
     * 意見
     */
    private String comment;
    /**
     * 參與者類型
     */
    private Integer performerType;
    /**
     * 作業中子狀態
     * 詳見：ActiveState 说明
     */
    private Integer subState;
    /**
     * 如果執行時 被逾期工作項的 ID
     */
    private Long overdueWorkitemId;
    /**
     * 工作項類型
     */
    private Integer type;
    /**
     * 生成任務類型
     */
    private Integer createType;

    /**
     * 审核状态：同意/不同意/待审/验证不通过/核准不通过
     */
    private String approvalState;

    /**
     * 原始任务id，当以forward向他人传递任务时的原始任务
     */
    private String fromWorkitemId;

    /**
     * 任务组ID
     */
    private Long groupId;

    /**
     * 目标租户编号
     */
    private String targetTenantId;

    /**
     * 重要性
     */
    private Integer importance;

    /**
     * 重要性来源
     */
    private String importanceSource;

    /**
     * common_task_id
     */
    private String commonPerformerId;
    /**
     * 异常任务状态。
     * exception_task的各种状态
     * 1、在循环中已处理
     * 2、等待其他异常任务处理完毕
     * 3、不用处理
     */
    private String abnormalTaskState;
}
