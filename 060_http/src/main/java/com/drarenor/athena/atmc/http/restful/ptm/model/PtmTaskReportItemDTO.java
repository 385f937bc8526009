/*
 * Holds one task report row: a task's id, name, owner, state, times, definition code and untyped
 * map, plus a list of WorkItem sub-tasks, each with its own state and planned and actual end
 * times.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/**
 * Lombok supplies getters, setters, equals and a builder; the no-args constructor still allows an
 * empty instance next to the builder.
 */
@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class PtmTaskReportItemDTO {
    /**任务Id*/
    private Long id;
    /**标题即任务名称*/
    private String projectName;
    /**任务创建日期*/
    private LocalDateTime createTime;
    /**任务负责人*/
    private String personInCharge;
    private String personInChargeName;
    /**任务状态*/
    private Integer state;
    /** 实际完成时间 */
    private LocalDateTime closedTime;
    /**关联任务定义*/
    private String projectDefCode;
    /**任务类型*/
    private Map businessUnit;
    /**关联子任务列表*/
    private List<WorkItem> workitemList;
    /**
     * Uses the same Lombok setup as the outer class, so each sub-task entry can be built on its
     * own.
     */
    @Data
    @AllArgsConstructor
    @Builder
    @NoArgsConstructor
    public static class WorkItem{
        /**任务Id*/
        private Long id;
        /**任务汇总id*/
        private Long backlogId;
        /**标题即任务名称*/
        private String taskName;
        /**任务模板code*/
        private String taskDefCode;
        /**任务状态*/
        private Integer state;
        /**任务计划完成时间*/
        private LocalDateTime planEndTime;
        /**任务实际完成时间*/
        private LocalDateTime closedTime;
    }
}
