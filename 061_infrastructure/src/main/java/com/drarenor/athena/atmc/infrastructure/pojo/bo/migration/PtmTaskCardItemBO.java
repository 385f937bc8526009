/*
 * Mutable data holder for one task card item, with no logic of its own: its ids, performer,
 * tenant, project and task definition, timing, sign and cancellation fields. Lombok generates a
 * getter and setter per field, equality and hash code over every field, toString, a no-argument
 * constructor, an all-arguments constructor and a builder. No field is validated or defaulted, so
 * any value not set stays null.
 */
package com.drarenor.athena.atmc.infrastructure.pojo.bo.migration;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality and hash code cover all fields, so changing any field of an instance already held in a
 * hash-based set or map key changes its hash. The builder and the all-arguments constructor take
 * fields in declaration order, so reordering fields changes that constructor's parameter order for
 * positional callers.
 */
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
@ToString
public class PtmTaskCardItemBO {
	/**
	 * p待办表ID
	 */
	@Getter
	@Setter
	private Long backlogId;
	/**
	 * 任务卡片ID
	 */
	@Getter
	@Setter
	private Long workItemId;
	/**
	 * 活动ID
	 */
	@Getter
	@Setter
	private Long activityId;
	/**
	 * 任务ID
	 */
	@Getter
	@Setter
	private Long taskId;
	
	/**
	 * Boxed Long, so it can be null.
	 */
	@Getter
	@Setter
	private Long projectId;
	/**
	 * 项目下卡片ID
	 */
	@Getter
	@Setter
	private Long projectCardId;

	/**
	 * 执行者ID
	 */
	@Getter
	@Setter
	private String performerId;

	/**
	 * Nothing ties this to performerId; callers must keep the two consistent.
	 */
	@Getter
	@Setter
	private String performerName;

	/**
	 * Boxed Integer: compare with equals, not ==, and expect null when unset.
	 */
	@Getter
	@Setter
	private Integer performerType;

	/**
	 * Three states: true, false, or null when never set; unboxing it directly throws
	 * NullPointerException on null.
	 */
	@Getter
	@Setter
	private Boolean merge;

	/**
	 * LocalDateTime carries no time zone, so callers must agree on the zone used.
	 */
	@Getter
	@Setter
	private LocalDateTime createTime;
	/**
	 * 租户ID
	 */
	@Getter
	@Setter
	private String tenantId;
	/**
	 *
	 * 任务当前租户, 任务派发时候才有值.
	 */
	@Getter
	@Setter
	private String fromTenantId;
	/**
	 * BPM 流程定义
	 */
	@Getter
	@Setter
	private String projectDefCode;

	/**
	 * Set independently of projectDefCode; nothing keeps the code and name in step.
	 */
	@Getter
	@Setter
	private String projectDefName;

	/**
	 * Nullable like every field; no default is applied.
	 */
	@Getter
	@Setter
	private String projectName;
	/**
	 * 所属任务名称
	 */
	@Getter
	@Setter
	private String taskName;
	/** 任务类型 */
	@Getter
	@Setter
	private String taskType;
	/**
	 * 任务定义模式
	 */
	@Getter
	@Setter
	private String taskDefPattern;
	/**
	 * 任务定义类型
	 */
	@Getter
	@Setter
	private String taskDefCategory;
	/**
	 * 任务定义执行方式
	 */
	@Getter
	@Setter
	private String taskDefExecuteType;
	/**
	 * 任务定义编码
	 */
	@Getter
	@Setter
	private String taskDefCode;
	/**
	 * 任务定义名称
	 */
	@Getter
	@Setter
	private String taskDefName;
	/**
	 * 任务下发时间
	 */
	@Getter
	@Setter
	private LocalDateTime taskCreateTime;
	/**
	 * 任务加签原因
	 */
	@Getter
	@Setter
	private String signReason;
	/**
	 * 计划结束时间
	 */
	@Getter
	@Setter
	private LocalDateTime planEndTime;
	/**
	 * 代理人待办代理Token
	 */
	@Getter
	@Setter
	private String proxyToken;
	/**
	 * 活动名称
	 */
	@Getter
	@Setter
	private String activityName;
	/**
	 * 加签类型
	 */
	@Getter
	@Setter
	private String signType;
	/**
	 * 创建待办时的bpm节点类型
	 */
	@Getter
	@Setter
	private String bpmnType;

	/**
	 * 创建待办时的引擎的 流程节点id
	 */
	@Getter
	@Setter
	private String bpmActivityId;

	/**
	 * 创建待办时的引擎的 流程节点 名称
	 */
	@Getter
	@Setter
	private String bpmActivityName;
	/**
	 * 执行者租户ID
	 */
	@Getter
	@Setter
	private String targetTenantId;

	/**
	 * 取消标记, true=取消, false=未取消
	 */
	@Getter
	@Setter
	private Boolean closed;
	/**
	 * 取消时间, closed = true 时才有效.
	 */
	@Getter
	@Setter
	private LocalDateTime closedTime;

	/**
	 * 任务取消时间
	 */
	@Getter
	@Setter
	private LocalDateTime taskClosedTime;

	/**
	 * 任务所属辅助租户ID
	 */
	@Getter
	@Setter
	private String auxiliaryTenantId;
	/**
	 * 任务所属辅助租户名称
	 */
	@Getter
	@Setter
	private String auxiliaryTenantName;

    /**
     * 项目和任务名称, [项目名][任务名]
     */
	@Getter
	@Setter
	private String taskWithName;
	/**
	 * 项目和任务定义名称, [项目定义][任务定义名]
	 */
	@Getter
	@Setter
	private String taskDefWithName;

	/**
	 * 引擎是否有过等待的数据
	 */
	@Getter
	@Setter
	private Boolean engineHasWaittingData;

	/**
	 * 计划编号:加签预估需求编号
	 */
	@Getter
	@Setter
	private String eocCode;
	/**
	 * 计划名称:加签预估任务产生的需求名称
	 */
	@Getter
	@Setter
	private String eocName;
	/**
	 * 是否为需求标识:加签预估任务创建需求标识
	 */
	@Getter
	@Setter
	private Integer eocType;
	/**
	 * 用户待办操作人id
	 */
	@Getter
	@Setter
	private String oldPerformerId;

	/**
	 * 用户待办操作人名称
	 */
	@Getter
	@Setter
	private String oldPerformerName;

}
