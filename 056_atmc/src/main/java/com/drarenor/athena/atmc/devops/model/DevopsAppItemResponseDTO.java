/*
 * Carries one DevOps work item for a response: its kind (requirement, development, test or
 * incident), type-dependent timestamps and description, performer and person in charge,
 * application and project identity, and workflow instance, version, node, card and task ids with
 * the engine type. It has no logic of its own; Lombok generates all accessors and constructors,
 * and text fields are tagged with the app-core LanguageMark annotation.
 */
package com.drarenor.athena.atmc.devops.model;

import com.drarenor.athena.appcore.domain.LanguageMark;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;

/**
 * Builder needs an all-args constructor, which Lombok would not generate once NoArgsConstructor is
 * declared, so both are listed. The all-args constructor takes fields in declaration order, so
 * reordering fields changes its parameter order.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class DevopsAppItemResponseDTO {
    /**
     * [requirement]需求 [development]开发 [test]测试 [incident]问题
     */
    private String type;
    /**
     * 提交审批日期 需求：提交审批时间，开发：提交审批时间，测试：提交测试时间，事件：提交时间
     */
    private LocalDateTime requestTime;
    /**
     * 任务开始时间
     */
    private LocalDateTime taskStartTime;
    /**
     * 预计完成时间
     */
    private LocalDateTime taskPlanEndTime;
    /**
     * 任务主旨
     */
    @LanguageMark
    private String taskTitle;
    /**
     * 需求描述 需求：需求描述，其他：异常描述
     */
    @LanguageMark
    private String exception;
    /**
     * 执行人id
     */
    private String performerId;
    /**
     * 执行人
     */
    private String performerName;
    /**
     * 应用代码
     */
    private String appCode;
    /**
     * 应用名称
     */
    @LanguageMark
    private String appName;
    /**
     * 项目代码
     */
    private String projectCode;
    /**
     * 项目名称
     */
    @LanguageMark
    private String projectName;
    /**
     * 负责人id
     */
    private String personInChargeId;
    /**
     * 负责人
     */
    private String personInChargeName;
    /**
     * 业务id 需求：需求ID，开发：开发编号，测试：测试编号，问题：issueID
     */
    private String sourceId;
    /**
     * 状态
     */
    private Integer state;
    /**
     * 流程实例id
     */
    private Long processSqlId;
    /**
     * 流程版本id
     */
    private Long activitySqlId;
    /**
     * 节点实例id
     */
    private Long stepSqlId;
    /**
     * 卡片实例id
     */
    private Long projectCardId;
    /**
     * taskId
     */
    private Long taskId;
    /**
     * 引擎类型
     */
    private String engineType;

}
