package com.drarenor.athena.agiledataquery.domain.monitorRule;

import lombok.Data;

@Data
public class StandardPollingRule {

	/**
	 * 开始时间
	 */
	private String start_time;

	/**
	 * 重复类型
	 *
     // week
     // low
     // month
     // monthly

     */
	private Integer repeat_type;

	/**
	 * 重复次数
	 */
	private Integer frequency;

	/**
	 * 每周
	 */
	private Integer weekly;

	/**
	 * 按天
	 */
	private String byday;

	/**
	 * 每个月
	 */
	private Integer monthly;

	/**
	 * 每月的日期
	 */
	private Integer bymonthday;

	/**
	 * 一月中的那个周
	 */
	private Integer byWeeklyday;

	/**
	 * 开始时间类型
	 */
	private Integer startTimeType;

	/**
	 * var code
	 */
	private String startVariableCode;


}
