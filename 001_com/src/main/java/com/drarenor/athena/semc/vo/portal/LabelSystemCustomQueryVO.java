/*
 * Holds a custom label system as returned to queries, and its AutoMapper annotations from
 * MapStruct Plus tie it to mappings with LabelSystemCustom and TemplateSystemCustom. Lombok
 * supplies accessors for every field, including those in the nested DataSourceInfo. DataSourceInfo
 * lists the data sources linked to the label.
 */
package com.drarenor.athena.semc.vo.portal;

import com.drarenor.athena.semc.dto.portal.LabelSystemLinkParamDTO;
import com.drarenor.athena.semc.entity.portal.LabelSystemCustom;
import com.drarenor.athena.semc.entity.temp.TemplateSystemCustom;
import com.google.gson.annotations.SerializedName;

import io.github.linpeilie.annotations.AutoMapper;
import io.github.linpeilie.annotations.AutoMappers;

import lombok.Data;

import java.util.List;

@Data
@AutoMappers({
	@AutoMapper(target = LabelSystemCustom.class),
	@AutoMapper(target = TemplateSystemCustom.class)
})
public class LabelSystemCustomQueryVO {
	
	private Long id;
	
	private String nameZh;
	
	private String nameUs;

	private String icon;

	private String classicsIcon;

	private Integer dataCategory;

	private String linkUrl;

	private List<LabelSystemLinkParamDTO> linkParamList;

	private String linkUrlFull;
	
	private Integer validStatus;

	private Integer showType;
	
	protected String createUserId;

	protected String createUserName;

	protected String createTime;

	protected String modifyUserName;

	private String modifyTime;

	private String modifyUserId;
	
	private Integer componentSource;
	
	private String remark;
	
	private List<DataSourceInfo> dataSourceInfo;
	
	/**
	 * 数据源信息
	 */
	@Data
	public static class DataSourceInfo{
		
		/**
		 * Gson's SerializedName binds each field to a snake_case JSON key, so a data_id value in
		 * JSON parsed by Gson fills dataId.
		 */
		@SerializedName("data_id")
		private Long dataId;
		
		@SerializedName("system_id")
		private Long systemId;
		
		@SerializedName("component_source")
		private Integer componentSource;
		
		@SerializedName("name")
		private String name;
		
	}
	
}
