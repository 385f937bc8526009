/*
 * Data object for one task on a project card route: identifiers, task-definition codes,
 * timestamps, tenant, state codes, a loose data map and the task's nested backlog entries. Lombok
 * generates accessors, equals/hashCode, toString, a builder and both constructors for the outer
 * and nested classes, so instances can be built fluently or created empty and filled through
 * setters.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/**
 * Generated equals and hashCode cover every instance field, including the data map and the
 * backlogs list, so two tasks compare equal only when their nested backlogs also match; builder
 * fields left unset stay null.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PtmProjectCardRouteTaskDTO {
    /**
     * id
     */
    private Long id;

    /**
     * 活动ID
     */
    private Long activityId;

    /**
     * 项目
     */
    private Long projectId;

    /**
     * 项目卡片
     */
    private Long projectCardId;

    /**
     * 任务前置Id
     */
    private String preTaskUid;

    /**
     * 任务名称
     */
    private String taskName;

    /**
     * 任务定义code
     */
    private String taskDefCode;

    /**
     * 任务定义分类
     */
    private String taskDefCategory;

    /**
     * 任务定义模式
     */
    private String taskDefPattern;

    /**
     * 任务定义执行类型
     */
    private String taskDefExecuteType;
    /**
     * 创建时间
     */
    private LocalDateTime createTime;
    /**
     * 关闭时间
     */
    private LocalDateTime closedTime;

    /**
     * 计划结束时间
     */
    private LocalDateTime planEndTime;

    /**
     * 环节
     */
    private String bpmnType;

    /**
     * 租户
     */
    private String tenantId;
    /**
     * 状态
     */
    private Integer state;

    /**
     * 子状态
     */
    private Integer subState;

    /**
     * Package-private, but the class-level Lombok annotations still generate getData and setData;
     * the raw Map leaves key and value types unchecked.
     */
    Map data;
    List<BacklogDTO> backlogs;

    /**
     * Static nested class, so a backlog entry can be built and used without an enclosing task
     * instance.
     */
    @Getter
    @Setter
    @EqualsAndHashCode
    @ToString
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class BacklogDTO{

        private Long id;
        /**
         * 待办类型
         */
        private Integer type;

        /**
         * 待办工作项目KEY
         */
        private Long workItemKey;
        /**
         * 活动ID
         */
        private Long activityId;
        /**
         * 工作项ID
         */
        private String workitemId;
        /**
         * 创建类型
         */
        private Integer createType;
        /**
         * 执行人账号
         */
        private String performerId;
        /**
         * 执行人类型
         */
        private Integer performerType;
        /**
         * 执行人名称
         */
        private String performerName;

        /**
         * 待办状态
         */
        private Integer state;

        private Integer subState;
    }

}
