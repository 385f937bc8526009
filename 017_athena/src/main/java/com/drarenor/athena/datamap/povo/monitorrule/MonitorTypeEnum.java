package com.drarenor.athena.datamap.povo.monitorrule;

/**
 * 实施监控规则时，传播监控规则的记录，知道是经由何种原因来影响基因实例。
 */
public enum MonitorTypeEnum {
	/**
	 * 定义方式为新建
	 */
	CREATED,
	/**
	 * 定义方式为审批
	 */
	APPROVED,
	/**
	 * 定义方式为修改
	 */
	MODIFIED,
	/**
	 * 定义方式为客制
	 */
	CUSTOM,
	/**
	 * 定义方式为athena
	 */
	ATHENA,

	/**
	 * schedule类型 -即時報表
	 */
	SCHEDULE,
	/**
	 * 即時報表 -自定義SQL
	 */
	REPORT,
    /**
     * 即時報表 -新建/修改
     */
    CREATED_OR_MODIFIED,
	/**
	 * isql 存储过程
	 */
	PROCEDURE,

	/**
	 * isql sql脚本
	 */
	SQL_SCRIPT,

	/**
	 * isql CDC
	 */
	CDC,

	/**
	 * MQTT scada 规则
	 */
	MQTT,
}
