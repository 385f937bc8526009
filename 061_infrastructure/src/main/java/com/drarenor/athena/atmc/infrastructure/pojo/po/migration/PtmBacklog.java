/*
 * Persistence object for a backlog (to-do) record, mapped to a table through MyBatis-Plus
 * annotations, with Lombok-generated accessors, chained setters that return this, a builder and
 * both constructors. Equality and hash codes use only the fields declared here, not those
 * inherited from BaseEntity. Fields marked exist = false hold display or process-subject values
 * that are never read from or written to the table.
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
 * 待办实体
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName(autoResultMap = true)
public class PtmBacklog extends BaseEntity<PtmBacklog> {
  /**
   * Primary key column of the backlog table.
   */
  @TableId
  private Long backlogId;
  /** 租户id(执行人所属租户) */
  private String tenantId;
  /** 租户名称(执行人所属租户) */
  private String tenantName;
  /** 数据所属租户(项目所属租户) */
  private String targetTenantId;
  /**
   * Plain numeric references to the related project card, project, task, activity and work item;
   * nothing in this class checks that those records exist.
   */
  private Long projectCardId;
  private Long projectId;
  private Long taskId;
  private Long activityId;
  private Long workItemId;
  private String performerId;
  private String performerName;
  /**
   * Field initializers for closed, readCount, favorite and approvalState are kept as builder
   * defaults, so builder-built instances and the no-args constructor share the same defaults.
   */
  @Builder.Default
  private Boolean closed = false;
  /**
   * LocalDateTime carries no time zone, so the stored plan end time is read with whatever zone the
   * writer assumed.
   */
  private LocalDateTime planEndTime;
  private String taskDefCode;
  private String taskDefName;
  /**
   * Not a column, so this is null after a database load unless code fills it in.
   */
  @TableField(exist = false)
  private String taskDefWithName;
  private String taskName;
  @TableField(exist = false)
  private String taskWithName;
  private LocalDateTime createTime;
  private LocalDateTime closedTime;
  /** 阅读状态;0:未读;1:已读 */
  @Builder.Default
  private Integer readCount = 0;
  /** 收藏状态;0:未收藏;1:已收藏 */
  @Builder.Default
  private Integer favorite = 0;
  /** 审核调整 */
  private String actionId;
  private Integer submitId;
  /** 审核状态 */
  @Builder.Default
  private String approvalState = "";

  /**
   * 逾期待办ID
   */
  private Long overdueBacklogId;

  /**
   * 逾期类型
   */
  private Integer type;
  /**
   * 验收合并办理
   */
  private Boolean merge;
  /**
   * 推送待办成功后，存在一源（源头待办心）多目标（待办）的情况。此字段用于标识“多目标（待办）”与“源头待办”之间的关系。
   */
  private Long sourceBacklogId;
  /**
   * 待办是否隐藏
   */
  private Integer hide;

  /**
   * 流程主体编号 （临时字段）
   */
  @TableField(exist = false)
  private String eocCode;

  /**
   * 流程主体名称（临时字段）
   */
  @TableField(exist = false)
  private String eocName;

  /**
   * 流程主体类型（临时字段）
   */
  @TableField(exist = false)
  private Integer eocType;

}
