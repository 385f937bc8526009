/*
 * Groups the dynamic activities of one category code under a workflow, with a position among
 * sibling categories and an untyped dataKey map.
 */
package com.drarenor.athena.knowledgegraph.task.model;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 动态活动类别
 */
@Data
public class ActivityCompositionVO {

	public ActivityCompositionVO(String code, String flowId, int sequence, Map dataKey) {
		this.code = code;
		this.flowId = flowId;
		this.sequence = sequence;
		// Starts as an empty mutable list, so items are appended through getActivities() after
		// construction.
		this.activities = new ArrayList<>();
		this.dataKey = dataKey;
	}

	private String code;  // 类别code
	private String flowId;  // 所属工作流
	private int sequence; // 类别在同层类别中顺序
	private List<ActivityCompositionItemVO> activities;  // 包含的动态活动列表
	/**
	 * Raw Map stored exactly as passed, with no copy; a null argument stays null.
	 */
	private Map dataKey;
}
