package com.drarenor.athena.agiledataquery.domain.monitorRule;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

/**
 * Lombok generates getters, setters, equals and hashCode over all five fields.
 */
@Data
@Slf4j
public class Rule {
	// 連動週期
	// <option value="year">年</option>
	// <option value="month">月</option>
	// <option value="next_month">次月</option>
	//
	// <option value="week">週</option>
	// <option value="next_week">次周</option>
	//
	// <option value="day">日</option>
	// <option value="last_day">昨天</option>
	// <option value="week_day">星期幾</option>
	//
	// <option value="minute">分</option>
	// <option value="second">秒</option>
	// <option value="hour">時</option>
	//
	private String period;

	// 連動區間
	// <option value="this_period">本期</option>
	// <option value="last_period">上期</option>
	// <option value="next_period">次期</option>
	private String range;

	// <option value="first_period"></option>
	private String day;

	/**
	 * Stored as a String, so any numeric use must parse it first.
	 */
	private String add_day;

	// 设置日期天数
	private String time_type;

}
