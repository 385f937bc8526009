package com.drarenor.athena.atdm.importstatistics.entity.valueobject;

import java.util.List;

import lombok.Data;

/**
 * Lombok generates the remaining accessors, equals and toString.
 */
@Data
public class ApiDataFieldLocaleMetadataDTO {

	private String data_name;	//字段名称
	private String data_type;	//字段类型
	private String required;	//是否必填
	private String is_datakey;	//是否数据主键
	/**
	 * Primitive boolean, so an absent value reads as false rather than null.
	 */
	private boolean is_array;	//是否数组
	private boolean is_businesskey;	//是否业务主键
	private String description;
	private String remark;
	/**
	 * Nested child fields use this same type, so an object or array field carries its own field
	 * list recursively.
	 */
	private List<ApiDataFieldLocaleMetadataDTO> field;
	private String precision;	//精密度
	private FieldDataPrecision data_precision;
	/**
	 * Stays null for fields that have no LOV key.
	 */
	private String enum_key;                                                                    // key to LOV

	// explicit accessors keep the get/set names for the boolean "is_" fields
	public boolean getIs_array() {
		return is_array;
	}

	public void setIs_array(boolean is_array) {
		this.is_array = is_array;
	}

	public boolean getIs_businesskey() {
		return is_businesskey;
	}

	public void setIs_businesskey(boolean is_businesskey) {
		this.is_businesskey = is_businesskey;
	}

}
