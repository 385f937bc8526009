/*
 * Maps one backlog row for MyBatis-Plus, with Lombok generating accessors, chained setters, both
 * constructors and a builder.
 */
package com.drarenor.athena.atmc.infrastructure.pojo.po.migration;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.base.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.time.LocalDateTime;

/**
 * With autoResultMap, MyBatis-Plus builds a result map for this entity; equals and hashCode
 * compare only the fields declared here and ignore those of BaseEntity.
 */
@TableName(autoResultMap = true)
@Data
@Accessors(chain = true)
@EqualsAndHashCode(callSuper = false)
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class Backlog extends BaseEntity<Backlog> {

    @TableId
    private Long id;

    private String name;

    private Long taskId;

    private Long activityId;

    private String performerId;

    private String tenantId;

    // 代办内容
    private String content;

    private String withName;

    private String contentWithName;

    private String uri;

    private LocalDateTime startTime;

    private LocalDateTime endTime;

    private Boolean closed;

    // 代办重要性
    private Integer importance;

    private String importanceSource;

    private Integer type = 1;

    /**
     * 流程节点ID
     */
    private Long bpmActivityId;

    private Integer readCount = 0;

    private String performerName;

    private Long bpmActivityStepId;

    private LocalDateTime createTime;

    private Long reassignFromId = 0L;

    @Deprecated private String approvalState = "";

    private String taskSummaryLayout;

    private String projectSummaryLayout;

    private Long overdueBacklogId = 0L;

    private String sourceTenantId;

    private String sourceTenantName;

    private String executor;

    private Integer isExternal;

    private String engineType;

    /**
     * Not a table column, so MyBatis-Plus leaves activityCode and projectId out of the SQL it
     * generates.
     */
    @TableField(exist = false)
    private String activityCode;

    @TableField(exist = false)
    private Long projectId;

}
