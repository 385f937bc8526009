/*
 * Mutable data holder for attach settings, with Lombok-generated accessors, equals, hashCode and
 * toString.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl;

import java.util.List;

import lombok.Data;

@Data
public class AttachDTO {
	/**
	 * 附加的mapper目标
	 */
	private String target;
	/**
	 * 附加的模式
	 */
	private String mode;
	/**
	 * 是否需要后置查询
	 */
	private Boolean afterFilter;
	/**
	 * 筛选应用到的字段
	 */
	private String applyToField;
	/**
	 * 比对的关系字段名
	 */
	private String comparisonField;


	/**
	 * 副本中需要排除的字段
	 */
	private List<String> exportExcludeFields;
}
