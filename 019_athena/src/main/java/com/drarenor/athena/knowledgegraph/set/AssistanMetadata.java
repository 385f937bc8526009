/*
 * Describes one data field by name, type, description and array, business-key and required flags,
 * and inherits from LanguageEntity; its field list nests further descriptions of the same type,
 * forming a tree.
 */
package com.drarenor.athena.knowledgegraph.set;

import com.drarenor.athena.knowledgegraph.domain.common.LanguageEntity;
import lombok.Data;

import java.util.List;

@Data
public class AssistanMetadata extends LanguageEntity {

	/**
	 * 文本，名称
	 */
	private String data_name;

	/**
	 * 布尔值，能否有多个值
	 */
	private Boolean is_array;

	/**
	 * 文本，类型
	 */
	private String data_type;

	/**
	 * 文本，描述
	 */
	private String description;

	/**
	 * 布尔值，主键
	 */
	private Boolean is_businesskey;

	/**
	 * 布尔值，必填
	 */
	private Boolean required;

	/**
	 * 字段信息
	 */
	private List<AssistanMetadata> field;
}
