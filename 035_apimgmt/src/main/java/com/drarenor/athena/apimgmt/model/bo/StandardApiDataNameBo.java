/*
 * A business object for one node of a standard API data-name tree: parentId links a node to its
 * parent, and childList holds the nested children. Besides the flags, it carries remarks,
 * descriptions and enum texts in three languages. Its two static factories build the persistence
 * model StandardApiDataName, not this class. createPo calls defaultPo to fill in baseline values,
 * then overrides the data type and the descriptions.
 */
package com.drarenor.athena.apimgmt.model.bo;

import com.drarenor.athena.apimgmt.model.StandardApiDataName;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class StandardApiDataNameBo implements Serializable {

	private static final long serialVersionUID = 1L;
	/*
	  ID
	*/
	private Long id;
	/*
	  上层节点Id
	*/
	private Long parentId;
	/*
	  api版本id
	*/
	private Long apiVerId;
	/*
	  标准数据名
	*/
	private String standardDataName;

	/*
	  api版本
	 */
	private String apiVer;

	/*
	  所属字段
	*/
	private String columnType;
	/*
	  数据类型
	*/
	private String dataType;
	/*
	  Message类型
	*/
	private Integer msgType;
	/*
	  是否可空
	*/
	private Boolean nullable;
	/*
	  是否必填
	*/
	private Boolean isRequired;
	/*
	  修改历史
	*/
	private String updateHistory;
	/*
	  默认值
	*/
	private String value;
	/*
	  是否data_key
	*/
	private Boolean isDataKey;
	/*
	  是否数组
	*/
	private Boolean isArray;
	/*
	  是否能排序
	*/
	private Boolean canSort;
	/*
	  是否能筛选
	*/
	private Boolean canFilter;
	/*
	  是否业务必填
	*/
	private Boolean isBusinessKey;
	/*
	  備注(英文)
	*/
	private String remarkEnUs;
	/*
	  備注(简体)
	*/
	private String remarkZhCn;
	/*
	  備注(繁體)
	*/
	private String remarkZhTw;
	/*
	  字段说明(英文)
	*/
	private String descriptionEnUs;
	/*
	  字段说明(简体)
	*/
	private String descriptionZhCn;
	/*
	  字段说明(繁體)
	*/
	private String descriptionZhTw;
	/*
	  枚举说明(繁体)
	*/
	private String listEnumZhTw;
	/*
	  枚举说明(简体)
	*/
	private String listEnumZhCn;
	/*
	  枚举说明(英文)
	*/
	private String listEnumEn;
	/**
	 * 子节点集合
	 */
	private List<StandardApiDataNameBo> childList;

	/**
	 * 创建簡單PO
	 *
	 * @param apiVer               api版本
	 * @param msgType              Message type
	 * @param columnType           所属字段名
	 * @param standardDataName     標準数据名
	 * @return com.drarenor.athena.apimgmt.model.StandardApiDataName
	 **/
	public static StandardApiDataName createPo(String apiVer, int msgType, String columnType, String standardDataName, String dataType, String desCn, String desTw, String desUs) {
		// Defaults come first so every flag is set, and the lines below then overwrite some of
		// them. For example, createPo("v1", 1, "col", "qty", "number", a, b, c) yields dataType
		// "number" and descriptions a, b and c, while nullable stays true and the remarks stay "".
		var bo = defaultPo(apiVer, msgType, columnType, standardDataName);
		bo.setDataType(dataType);
		bo.setDescriptionZhCn(desCn);
		bo.setDescriptionZhTw(desTw);
		bo.setDescriptionEnUs(desUs);
		return bo;
	}

	/**
	 * 默认PO
	 *
	 * @return com.drarenor.athena.apimgmt.model.StandardApiDataName
	 **/
	public static StandardApiDataName defaultPo(String apiVer, int msgType, String columnType, String standardDataName) {
		// Only these fields are set here; id, parentId, apiVerId and the enum texts are left
		// untouched, and text fields start as "" rather than null.
		var bo = new StandardApiDataName();
		bo.setApiVer(apiVer);
		bo.setDataType("string");
		bo.setStandardDataName(standardDataName);
		bo.setMsgType(msgType);
		bo.setColumnType(columnType);
		bo.setValue("");
		bo.setNullable(true);
		bo.setCanFilter(false);
		bo.setCanSort(false);
		bo.setIsRequired(false);
		bo.setIsArray(false);
		bo.setIsDatakey(false);
		bo.setIsBusinesskey(false);
		bo.setDescriptionZhCn("");
		bo.setDescriptionZhTw("");
		bo.setDescriptionEnUs("");
		bo.setRemarkZhCn("");
		bo.setRemarkZhTw("");
		bo.setRemarkEnUs("");
		return bo;
	}
}
