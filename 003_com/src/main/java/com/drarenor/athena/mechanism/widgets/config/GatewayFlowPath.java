package com.drarenor.athena.mechanism.widgets.config;

import com.drarenor.athena.mechanism.widgets.ActivityWidget;
import com.drarenor.athena.mechanism.widgets.CheckWidget;
import lombok.Data;

import java.util.List;

/**
 * @className: GatewayFlowPath
 * @description: 连接线控件：连接线
 */
@Data
public class GatewayFlowPath {
	/**
	 * 连接线条件
	 */
	private CheckWidget condition;

	/**
	 * 下游控件列表
	 */
	private List<ActivityWidget> activityWidgetList;

	/**
	 * 不输出结果
	 */
	private Boolean notOutput;
}
