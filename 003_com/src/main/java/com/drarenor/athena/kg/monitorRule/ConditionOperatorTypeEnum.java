package com.drarenor.athena.kg.monitorRule;

/**
 * Comparison operators for conditions; the names are stored as plain strings elsewhere, so
 * renaming a constant breaks any stored value that uses the old name.
 */
public enum ConditionOperatorTypeEnum {
	
	EQUAL,
	NOT_EQUAL,
	GREATER_EQUAL,  //大于等于
	GREATER_THAN, //大于
	LESS_EQUAL, //小于等于
	LESS_THAN,  //小于
	LEFT_LIKE, //左匹配
	IS_NULL,
	IS_NOT_NULL,
	IN,
	NOT_IN,
	
}
