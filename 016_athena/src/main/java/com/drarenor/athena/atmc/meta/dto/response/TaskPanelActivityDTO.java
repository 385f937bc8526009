/*
 * Carries one activity's data for a task panel response as a mutable bean. Lombok generates its
 * getters, its setters, a no-argument constructor and an all-arguments constructor.
 */
package com.drarenor.athena.atmc.meta.dto.response;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.time.LocalDateTime;
import java.util.Map;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class TaskPanelActivityDTO {
    /**
     * 活动id
     */
    private String id;

    /**
     * 活动名称
     */
    private String name;

    private String subName;

    /**
     * 序号
     */
    private Integer sequence;

    /**
     * 状态
     */
    private Integer state;

    /**
     * 重要性
     */
    private Integer importance;

    /**
     * 任何到达responsibility的任务有例外项
     */
    private Boolean exception;

    /**
     * 活动对应任务是否存在例外项
     */
    private Boolean hasException;

    /**
     * 计划开始时间
     */
    private LocalDateTime startTime;

    /**
     * 计划结束时间
     */
    private LocalDateTime planEndTime;

    /**
     * 活动执行类型 {0:系统执行、1:人工执行}
     */
    private Boolean executeType;

    /**
     * 子活动对应任务总数
     */
    private Integer totalCount;

    /**
     * 子活动已操作数
     */
    private Integer finishedCount;

    /**
     * 活动动作是否定义
     */
    private Boolean actionDefined;

    /**
     * 一级分类/类别
     */
    private String tmCategory;

    /**
     * 二级分类/范本图案 项目专用
     */
    private String tmPattern;

    /**
     * 里程碑开关
     */
    private Boolean tmMilestone;

    /**
     * activityId is a Long kept apart from the String id, and nothing here links or converts one
     * to the other.
     */
    private Long activityId;

    /**
     * Like the other boxed flags, overdue stays null unless set, so unboxing it unchecked throws
     * NullPointerException.
     */
    private Boolean overdue;

    /**
     * 字段变更详情
     */
    private Map<String,Object> changedProject;

    /**
     * 实际完成时间
     */
    private LocalDateTime actualEndTime;

    /**
     * 逾期完成数
     */
    private Integer overdueFinishedCount;

}
