/*
 * Holds one page's settings as a mutable bean, with Lombok generating accessors, equality, hashing
 * and toString over every field. Jackson skips the title and relation tag when it reads or writes
 * JSON.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class PageDefine implements Serializable {
	@JsonIgnore
	private String title;
	private String subTitle;
	private String description;
	private String subDescription;
	private String icon;
	/**
	 * This flag is a primitive, so it reads false when unset, and Lombok names its getter
	 * isDefaultShow; the Boolean flags below can be null instead.
	 */
	private boolean defaultShow;
	private String dataStateCode;
	private DataSourceSetDTO dataSourceSet;

	private Map<String, Object> parameter;
	private Boolean useHasNext;
	private PageInfo pageInfo;
	private JSONArray sortInfo;
	private List<Map> searchInfo;
	private JSONObject userSetting;
	private List<DataTag> dataTags;
	private String queryTagSuffix;
	private SubmitType submitType;
	private Boolean multipleSelectMerge;
	private List<SubmitAction> submitActions;
	private Boolean showSubmitActions;
	private List<OperationDTO> operations;
	private JSONObject settings;
	private Map<String,Object> extendedFields;
	private Boolean statusFlag;

	private TreeConfigDTO treeConfigDTO;
	private GridConfigDTO gridConfigDTO;
	@JsonIgnore
	private RelationTag relationTag;
	private List<TmWordCapability> wordCapability;
	private Boolean canEdit;
	/**
	 * Unlike the other fields it is package-private, yet the class-level Lombok annotations still
	 * give it public accessors.
	 */
	Map<String, TmQueryAction> dataSources;
	private String primaryField;
}
