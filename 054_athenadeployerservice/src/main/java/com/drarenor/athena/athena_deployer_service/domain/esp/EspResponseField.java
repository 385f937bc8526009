/*
 * One node of a recursive field tree: it carries a name, type and flags, and its field list holds
 * child nodes of the same type.
 */
package com.drarenor.athena.athena_deployer_service.domain.esp;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true) // 启用方法链式调用
public class EspResponseField {
	private String data_name;

	private String data_type;

	private Boolean required;

	private Boolean is_datakey;

	private Boolean is_array;

	private Boolean is_businesskey;

	private List<EspResponseField> field;

}
