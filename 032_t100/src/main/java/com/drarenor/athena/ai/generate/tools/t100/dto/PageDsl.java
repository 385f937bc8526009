/*
 * Holds a page-designer document that Spring Data maps to MongoDB, with objectId as its id.
 * Lombok's chained accessors make each setter return this. The dsl and designTime fields start as
 * empty objects rather than null.
 */
package com.drarenor.athena.ai.generate.tools.t100.dto;

import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

import org.springframework.data.annotation.Id;

/**
 * Athena页面设计器的DSL
 **/
public
@Data
@Accessors(chain = true)
class PageDsl extends MongoBaseDto {

	/**
	 * These values are combined in type, for example "browse,edit" for a page used in both
	 * scenarios.
	 */
	public static final String BROWSE_TYPE = "browse";
	public static final String EDIT_TYPE = "edit";
	public static final String DESIGN_TYPE = "design";

	//mongodb自身id
	@Id
	private String objectId;

	//页面编号
	private String code;

	//页面名称
	private String name;

	//当前页面版本号
	private String version;

	//更新页面设计时不变的pageDesignCode；新增页面时记录获得的code
	private String pageDesignCode;

	//页面设计文档
	private Dsl dsl = new Dsl();

	//查询式页面的设计时对象
	private PageDesignTime designTime = new PageDesignTime();

	//页面类型：定义页面支持的使用产品侧场景，多类型以逗号","隔开
	//参见 public static final String BROWSE_TYPE,EDIT_TYPE,DESIGN_TYPE
	private String type;

	//AthenaService下的应用名称，用于标识页面属于哪个平台应用（如T100应用）
	private String adpApplication;
	
	//平台侧租户id
	private String adpTenantId;

	//页面相关多语言内容
	private Map<String, Object> lang;

}
