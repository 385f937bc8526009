/*
 * Holds one dynamic activity within a category: its id, owning workflow, name, category code and
 * position, with Lombok generating accessors, equals, hashCode and toString.
 */
package com.drarenor.athena.knowledgegraph.task.model;

import lombok.Data;

/**
 * 动态活动项
 */
@Data
public class ActivityCompositionItemVO {

	/**
	 * Sets every field; because a constructor is declared here, Lombok adds no no-argument one.
	 */
	public ActivityCompositionItemVO(String activityId, String flowId, String name, String dynamicActivityCode, int sequence) {
		this.activityId = activityId;
		this.flowId = flowId;
		this.name = name;
		this.dynamicActivityCode = dynamicActivityCode;
		this.sequence = sequence;
	}

	private String activityId;  // 动态活动id
	private String flowId;  // 所属工作流
	private String name;  // 动态活动名称
	private String dynamicActivityCode; // 动态活动类别
	private int sequence; // 类别下顺序

}
