/*
 * Carries the fields of a message about a change to a process document, with Lombok generating
 * getters, setters, equals, hashCode, toString, a builder, and no-argument and all-argument
 * constructors.
 */
package com.drarenor.athena.atmc.devops.model;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 流程单据改动消息体
 */

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class DevopsProcessMqDTO{

    /**
     * The all-argument constructor takes fields in declaration order, starting here, so reordering
     * fields changes its signature; fields left unset on the builder stay null.
     */
    private String traceId;

    /**
     * 应用标识
     */
    private String appId;

    /**
     * 来源id
     */
    private String sourceIds;

    /**
     * 流程序号
     */
    private String processSerialNumber;

    /**
     * 创建时间
     */
    private LocalDateTime createdTime;

    /**
     * 流程单据状态
     */
    private Integer state;

    /**
     * 结束时间
     */
    private LocalDateTime completedTime;

    /**
     * 专案名称
     */
    private String projectName;

    /**
     * 任务名称
     */
    private String taskName;

    /**
     * 专案开始时间
     */
    private LocalDateTime projectStartTime;

    /**
     * 专案结束时间
     */
    private LocalDateTime projectEndTime;

    /**
     * 租户ID
     */
    private String tenantId;

    /**
     * 自定义字段
     */
    private CustomDTO custom;

}
