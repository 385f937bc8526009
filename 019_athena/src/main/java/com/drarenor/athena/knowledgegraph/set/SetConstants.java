/*
 * Shared string constants: naming prefixes for projects, tasks, monitor rules and service-composer
 * nodes, a product name, a data object name, and keys for common-driven data models and their
 * APIs.
 */
package com.drarenor.athena.knowledgegraph.set;

public interface SetConstants {
	String PROJECT_PREFIX = "ProjectBySet_";
	String TASK_PREFIX = "TaskBySet_";
	String RULE_PREFIX = "MonitorRuleBySet_";
	String PRODUCT_NAME="E10";
	String DATAOBJECT="sets_task_data";
	/**
	 * Flow逻辑节点默认命名前缀
	 */
	String SERVICECOMPOSER_PREFIX = "ServiceComposerBySet_";

	/** 通用智驱 常量 **/
	String COMMON_DATA_PRODUCT = "common-driven";
	String COMMON_DATA_MODEL_PREFIX = "heart_ctl_";
	String COMMON_DATA_DEFAULT_PK = "heart_control_data_id";
	String COMMON_DATA_MODEL_UPDATE_API = "commondriven.schema.update";
	/**
	 * Ends with a dot, so any text appended to it forms a dotted name.
	 */
	String COMMON_DATA_MODEL_DATA_API_PREFIX = "common.driven.heart.ctl.";
}
