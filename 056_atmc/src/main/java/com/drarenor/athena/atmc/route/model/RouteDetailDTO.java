package com.drarenor.athena.atmc.route.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 计划进度路线实体类<br>
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class RouteDetailDTO {

	/**
	 * id
	 */
	private String id;

	/**
	 * 节点名称
	 */
	private String name;

	/**
	 * 父节点名称
	 */
	private String parent;

	/**
	 * 节点进度
	 */
	private String pass;

	/**
	 * 描述
	 */
	private String description;

	/**
	 * 节点已完成数量
	 */
	private Integer finishedCount;

	/**
	 * 节点未开始数量
	 */
	private Integer noBeginCount;

	/**
	 * 节点执行中数量
	 */
	private Integer executeCount;

	/**
	 * 节点逾期完成数量
	 */
	private Integer overdueFinishedCount;

	/**
	 * 节点是否延迟
	 */
	private boolean overdue;

	/**
	 * 节点是否异常
	 */
	private boolean exception;

	/**
	 * 节点状态
	 */
	private Integer state;

	/**
	 * 是否预测进度节点
	 */
	private boolean forecastActivity;

	/**
	 * 是否已定义动作
	 */
	private Boolean actionDefined;

	/**
	 * 执行类型
	 */
	private Boolean executeType;

	/**
	 * 是否出货里程碑
	 */
	private Boolean tmMilestone;

}
