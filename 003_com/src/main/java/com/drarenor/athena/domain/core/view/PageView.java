/*
 * Describes a tenant-scoped page: its project, page type, approval task links, and loosely typed
 * maps and lists for data sources, filters, processors, paging, actions and display settings.
 * Lombok generates getters and setters, and nothing here checks the shape of the map contents.
 */
package com.drarenor.athena.domain.core.view;

import com.drarenor.athena.domain.common.TenantObject;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * 页面 model
 */
@Getter
@Setter
public class PageView extends TenantObject {

	private String project;

	/**
	 * Boxed, so null means unset, and no check rejects codes outside those listed.
	 */
	private Integer pageType; //1:列表 2：详情 3：任务  4:数据分析

	/**
	 * A list of task ids, while the name field below is a single string.
	 */
	private List<String> startApproveActivity;//发起审批的任务id

	private String startApproveActivityName;//发起审批的任务名称

	private String targetApproveActivity;//待审批页面的任务id

	private Map<String,Object> dataSources; //数据源

	private List<Map<String,Object>> dataFilters; //数据过滤

	private List<Map<String,Object>> dataProcessors; //数据处理

	private Map<String,Object> pages;  //分页参数

	private String title;

	private String subTitle;

	private String subDescription;

	private Boolean multipleSelect;

	private Map<String,Object> getDataAction;

	private List<Map<String,Object>> relationQueries;

	private List<Map<String,Object>> submitActions;

	private List<Map<String,Object>> summaryFields;

	private List<Map<String,Object>> filters;

	private List<Map<String,Object>> operations;

	private List<Map<String,Object>> groupFields;

	private Map<String,Object> getTaskData;

	private List<Map<String,Object>> checkItems;

	private Map<String,Object> reason;

	private Map<String,Object> getFormulaAction;

	private Map<String,Object> countItems;

	private Map<String,Object> activityParameter;

	/**
	 * Typed as Object, so readers must check the runtime type before casting.
	 */
	private Object attachment;

	private Map<String,Object> groupSetting;

	/**
	 * Also typed as Object, with the same need to check the type before use.
	 */
	private Object showMetadatas;

	private Map<String,Object> tenantCardTitleDefinition;
}
