/*
 * Builds a DynamicForm page from a page definition, and createPage drives the whole sequence. It
 * resolves API metadata for the first action, then derives show fields from theme-map tag data, or
 * from the raw response fields when no tag result exists. It collects field rules and builds one
 * layout component per show field through the group and component interpreters. It fills pageData
 * with an empty object or generated rows, then attaches the submit actions. Show fields and the
 * first response field are changed in place along the way (array flag, name, tag definitions), so
 * later steps see those edits.
 */
package com.drarenor.athena.uibot.designering.service.impl;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.builder.TagBuilder;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.designering.service.DesignerPageBuilder;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.GroupMetadataField;
import com.drarenor.athena.uibot.domain.QueryResult;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.domain.ShowMetadata;
import com.drarenor.athena.uibot.interpreter.ComponentTagInterpreter;
import com.drarenor.athena.uibot.metadata.MetadataService;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.service.dealWithService.AnalyseSubmitActionFieldService;
import com.drarenor.athena.uibot.service.dealWithService.EditRangeService;
import com.drarenor.athena.uibot.service.dealWithService.OperationService;
import com.drarenor.athena.uibot.support.adp.AthenaDesignerService;
import com.drarenor.athena.uibot.support.thememap.domain.TaggingData;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.tag.interpreter.GroupTagInterpreter;
import com.drarenor.athena.uibot.tag.service.DefaultTagUtils;
import com.drarenor.athena.uibot.tag.service.SignTagService;
import com.drarenor.athena.uibot.tag.service.TagDefinitionService;
import com.drarenor.athena.uibot.tag.service.TagService;
import com.drarenor.athena.uibot.util.ApiMetadataUtil;
import com.drarenor.athena.uibot.util.TagUtil;

import io.micrometer.core.instrument.util.StringUtils;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.logging.log4j.util.Strings;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 新的数据来源构建参考这个方法创建就行了
 */
@Service("designerPageBuilder")
public class DesignerPageBuilderBase<T extends PageDefine> implements DesignerPageBuilder<T> {
	/**
	 * Collaborators are injected by Spring. Apart from these services the builder holds no fields,
	 * so everything a single call needs travels in the BuildContext and in method arguments.
	 */
	@Autowired
	protected GroupTagInterpreter groupTagInterpreter;
	@Autowired
	protected ComponentTagInterpreter componentTagInterpreter;
	@Autowired
	protected TagService tagService;
	@Autowired
	protected TagDefinitionService tagDefinitionService;
	@Autowired
	protected SignTagService signTagService;
	@Autowired
	AnalyseSubmitActionFieldService analyseSubmitActionFieldService;
	@Autowired
	protected OperationService operationService;
	@Autowired
	EditRangeService editRangeService;
	@Autowired
	AthenaDesignerService athenaDesignerService;

	@Autowired
	TagBuilder tagBuilder;

	@Autowired
	protected MetadataService metadataService;

	@Override
	public String supportKey() {
		return null;
	}

	/**
	 * Each early exit returns an empty DynamicForm rather than null: a missing definition or data
	 * source list, a blank first action id, or no resolvable metadata.
	 */
	@Override
	public DynamicForm createPage(ExecuteContext executeContext, QueryResultSet queryResultSet, T pageDefine) {
		if (pageDefine == null || pageDefine.getDataSourceSet() == null
				|| pageDefine.getDataSourceSet().getDataSourceList() == null) {
			return new DynamicForm();
		}
		DynamicForm page = new DynamicForm();
		//0、获取动作
		String actionId = null;
		// The size check keeps getFirstActionId away from an empty list. In that case actionId
		// stays null and the blank check below returns an empty form.
		if(pageDefine.getDataSourceSet().getDataSourceList().size() > 0) {
			actionId = pageDefine.getDataSourceSet().getFirstActionId();
		}
		if (Strings.isBlank(actionId)) {
			return new DynamicForm();
		}

		//1、准备元数据
		ApiMetadata apiMetadata = null;
		// Metadata comes from the main query result's metadata collection when it has one.
		// Otherwise it is fetched by locale and action id, which is also the path used when there
		// is no query result set.
		if(queryResultSet != null){
			QueryResult queryResult = queryResultSet.getMainQueryResult();
			if(queryResult.getApiMetadataCollection() != null){
				apiMetadata = queryResult.getApiMetadataCollection().getMasterApiMetadata();
			}else{
				apiMetadata = athenaDesignerService.getMetadata(executeContext.getLocale(), actionId);
			}
		}else{
			apiMetadata = athenaDesignerService.getMetadata(executeContext.getLocale(), actionId);
		}
		if (apiMetadata == null) {
			return new DynamicForm();
		}
		ApiMetadataUtil.flatMetaData(apiMetadata);

		//2、准备基础数据
		BuildContext buildContext = createBuildContext(pageDefine, queryResultSet, executeContext);
		ShowMetadata showMetadata = createShowMetadata(executeContext, pageDefine, actionId, apiMetadata, queryResultSet);

		//3、构建封装基础信息
		page.setStyle(new HashMap<>());
		Map pageData = new HashMap<>();
		page.setPageData(pageData);
		// Rules are loaded only when a relation tag with a non-empty activity id exists. Otherwise
		// the page gets an empty mutable list, which addTagRules can still append to.
		if (null != executeContext.getRelationTag()
				&& (null == executeContext.getRelationTag() || !StringUtils.isEmpty(executeContext.getRelationTag().getActivityId()))) {
			page.setRules(athenaDesignerService.getRules(executeContext.getRelationTag().getActivityId(), executeContext.getLocale()));
		}else{
			page.setRules(new ArrayList<>());
		}
		// The page is set on the build context before createComponents runs, because that context
		// is what gets handed to the tag interpreters.
		buildContext.setDynamicForm(page);
		// 4、构建全局操作
		operationService.addMetadataOperation(showMetadata, pageDefine.getOperations(), apiMetadata);

		//5、构建页面
		if (showMetadata != null) {
			// 设置规则
			addTagRules( "" ,showMetadata.getShowFields(), page.getRules());
			// 处理设置数组field， 以及查询结果结果设置有多条的时候
			if (CollectionUtils.isNotEmpty(showMetadata.getShowFields())) {
				// When the first data query sets notArray and its name matches this field, that
				// flag overrides the field's array flag. A true value also marks the first
				// response field as non-array, which later makes pageData hold an empty map
				// instead of generated rows.
				for (MetadataField showField : showMetadata.getShowFields()) {
					if (pageDefine.getDataSourceSet().getFirstDataQuery().getNotArray() != null
					&& pageDefine.getDataSourceSet().getFirstDataQuery().getName().equals(showField.getName())) {
						if (pageDefine.getDataSourceSet().getFirstDataQuery().getNotArray()) {
							showField.setArray(false);
							apiMetadata.getResponseFields().get(0).setArray(false);
						} else {
							showField.setArray(true);
						}
					}
					// 字段名与查询结果集的数据源名对不上时，改用主查询的数据源名
					if(buildContext.getQueryResultSet() != null){
						// Example: a show field named "detail" while the results only hold
						// "main_list" is renamed to the main query result's data source name. A
						// field with a null name is always renamed.
						boolean isExist = false;
						for (QueryResult queryResult : buildContext.getQueryResultSet().getQueryResults()) {
							if(showField.getName() != null && showField.getName().equals(queryResult.getDataSourceName())){
								isExist = true;
								break;
							}
						}
						if(!isExist){
							String dataSourceName = buildContext.getQueryResultSet().getMainQueryResult().getDataSourceName();
							showField.setName(dataSourceName);
						}
					}
				}
			}
			// 构建页面layout
			page.setLayout(createComponents(buildContext, showMetadata, apiMetadata));
		}
		// Edit rules are filtered only after addTagRules has appended the field rules, so the
		// tag-derived EDIT rules are removed too.
		filterEditRules(executeContext, page.getRules());
		String dataSourceName = "";
		// The name falls back to the first data query only without a query result set. When one
		// exists, the main result's name is used only if it has text; otherwise the name stays ""
		// and pageData is left empty.
		if(queryResultSet == null && pageDefine.getDataSourceSet() != null && pageDefine.getDataSourceSet().getFirstDataQuery() != null) {
			dataSourceName = pageDefine.getDataSourceSet().getFirstDataQuery().getName();
		}
		if (queryResultSet != null && queryResultSet.getMainQueryResult() != null && org.springframework.util.StringUtils.hasText(queryResultSet.getMainQueryResult().getDataSourceName())) {
			dataSourceName = queryResultSet.getMainQueryResult().getDataSourceName();
		}
		//补充pageData数据
		if (StringUtils.isNotEmpty(dataSourceName)) {
			//首个返回字段不是数组时给空对象，否则生成模拟数据
			if (CollectionUtils.isNotEmpty(apiMetadata.getResponseFields()) && apiMetadata.getResponseFields().size() > 0
					&& !apiMetadata.getResponseFields().get(0).isArray()) {
				// A first response field that is a single object gets an empty map, keyed by the
				// data source name.
				pageData.put(dataSourceName,new HashMap<>());
			}else{
				mockPageData(showMetadata.getShowFields(), pageData, dataSourceName);
			}
			page.setPageData(pageData);
		}
		page.setPageCountSize(0);
		//6、构建提交动作
		BuildActions(executeContext, pageDefine, page);
		return page;
	}

	/**
	 * The order matters here: submit-action fields are merged into the metadata first, then
	 * flattened again, and only then are "TAG" tags looked up. When the tag builder yields
	 * nothing, the raw response fields become the show fields.
	 */
	protected ShowMetadata createShowMetadata(ExecuteContext executeContext, PageDefine pageDefine, String actionId, ApiMetadata apiMetadata, QueryResultSet queryResultSet) {
			TaggingData taggingData = null;
			//1、处理创建动作和更新动作
			analyseSubmitActionFieldService.submitMetadataFiledToGetMetadata(executeContext, apiMetadata, pageDefine.getSubmitActions());
			// 更新满足条件的查询结构
			ApiMetadataUtil.flatMetaData(apiMetadata);

			//2、根据actionId获取对应的标签数据
			taggingData = tagService.getThemeMapTag(pageDefine.getQueryTagSuffix(), executeContext.getRelationTag(), actionId, "TAG", executeContext);
			if (taggingData != null) {
				tagDefinitionService.processTagDefinitions(taggingData, executeContext);
			}

			//3、展示字段
			ShowMetadata showMetadata = tagBuilder.createShowMetadata(executeContext, pageDefine, taggingData, apiMetadata);
			if(showMetadata == null){
				// This is the same list instance held by apiMetadata, so later edits to these show
				// fields also change the response fields.
				List<MetadataField> needShowFields = apiMetadata.getResponseFields();
				for (MetadataField needShowField : needShowFields) {
					needShowField.flatMetaData(null);
				}
				showMetadata = new ShowMetadata();
				showMetadata.setActionId(apiMetadata.getActionId());
				showMetadata.setServiceName(apiMetadata.getServiceName());
				showMetadata.setShowFields(needShowFields);
			}
			//4、设置默认的标签，基于数据类型
			addDefaultTag(showMetadata.getShowFields());

			return showMetadata;
	}

	/**
	 * 没有标签的非对象字段按数据类型补充默认标签
	 * @param showFields
	 */
	protected void addDefaultTag(List<MetadataField> showFields) {
		// Recursion reaches every level of sub fields. An untagged object field gets no tag
		// itself, but its untagged scalar children do.
		if (CollectionUtils.isEmpty(showFields)) {
			return;
		}
		for (MetadataField showField : showFields) {
			if (CollectionUtils.isEmpty(showField.getTagDefinitions()) && !"object".equals(showField.getDataType())) {
				List<TagDefinition> defaultTag = DefaultTagUtils.createDataTypeTagDefinitions(showField);
				showField.setTagDefinitions(defaultTag);
			}
			addDefaultTag(showField.getSubFields());
		}
	}

	/**
	 *  创建展示字段：只处理 ESP 类型的动作
	 * @param executeContext
	 * @param pageDefine
	 * @return
	 */
	@Override
	public ShowMetadata createShowMetadata(ExecuteContext executeContext, PageDefine pageDefine) {
		String actionId = null;
		if(pageDefine.getDataSourceSet().getDataSourceList().size() > 0) {
			actionId = pageDefine.getDataSourceSet().getFirstActionId();
		}
		if (Strings.isBlank(actionId)) {
			return null;
		}
		//非 ESP 动作不处理
		if (! Objects.equals("ESP",pageDefine.getDataSourceSet().getFirstAction().getCategory())){
			return null;
		}

		ApiMetadata apiMetadata = athenaDesignerService.getMetadata(executeContext.getLocale(), actionId);
		// 更新满足条件的查询结构
		ApiMetadataUtil.flatMetaData(apiMetadata);
		//根据actionId获取对应的模板标签数据
		TaggingData taggingData = tagService.getThemeMapTag(pageDefine.getQueryTagSuffix(), executeContext.getRelationTag(), actionId, "TEMPLATE", executeContext);
		// 没有标签结果时不创建
		if (taggingData == null || CollectionUtils.isEmpty(taggingData.getMetadataTagResult())){
			return null;
		}
		return tagBuilder.createShowMetadata(executeContext, pageDefine, taggingData, apiMetadata);
	}

	/**
	 * 为每个展示字段创建组件
	 * @param buildContext
	 * @param showMetadata
	 * @param apiMetadata
	 * @return
	 */
	protected List<AbstractComponent> createComponents(BuildContext buildContext, ShowMetadata showMetadata, ApiMetadata apiMetadata) {
		// One component is built per top-level show field, in list order. An empty show list gives
		// an empty layout.
		List<AbstractComponent> components = new ArrayList<>();
		if (CollectionUtils.isNotEmpty(showMetadata.getShowFields())) {
			for (MetadataField showField : showMetadata.getShowFields()) {
				AbstractComponent layout = createComponent(showField, showField.getSubFields(), buildContext, apiMetadata);
				components.add(layout);
			}
		}
		return components;
	}

	/**
	 * 构建组件
	 * @param subFields
	 * @param buildContext
	 * @param apiMetadata
	 * @return
	 */
	public AbstractComponent createComponent(MetadataField metadataField, List<MetadataField> subFields, BuildContext buildContext, ApiMetadata apiMetadata) {
		// If the field itself renders as an object, it is the only body field and subFields are
		// ignored. Otherwise each sub field is either kept as-is or, when it is an object array,
		// replaced by a wrapper that carries its nested component. The body fields are then
		// grouped and turned into one component.
		List<MetadataField> bodyShowFields = new ArrayList<>();
		// 字段本身按对象渲染时直接使用
		if (TagUtil.renderObjectMetadataField(metadataField)) {
			bodyShowFields.add(metadataField);
		}
		// 特殊处理数据转为对象
		else{
			for (MetadataField showField : subFields) {
				if (TagUtil.renderObjectMetadataField(showField)) {
					bodyShowFields.add(showField);
				}else{
					// Object arrays with sub fields are built recursively into their own
					// component, except those named check_result or count_result, which are kept
					// as plain fields.
					if(showField.getDataType().equals("object") && showField.isArray() && showField.getSubFields() != null && showField.getSubFields().size() > 0 && !"check_result".equals(showField.getName()) && !"count_result".equals(showField.getName()) ){
						// 对象数组递归构建为子组件
						MetadataField newMetadataField = new MetadataField();
						newMetadataField.setDataType("object");
						newMetadataField.setDescription(showField.getDescription());
						newMetadataField.setName(showField.getName());
						newMetadataField.setTagDefinitions(showField.getTagDefinitions());
						newMetadataField.setObjectData(createComponent(showField, showField.getSubFields(), buildContext, apiMetadata));
						newMetadataField.setExportTableFields(showField.getExportTableFields());
						bodyShowFields.add(newMetadataField);
					}else{
						bodyShowFields.add(showField);
					}
				}
			}
		}
		//分析组件组
		List<GroupMetadataField> groupMetadataFields = groupTagInterpreter.analysisTagGroup(bodyShowFields, buildContext);
		//根据组件组产生页面组件
		AbstractComponent component = componentTagInterpreter.componentInterpreter(metadataField, groupMetadataFields, buildContext, apiMetadata);
		return component;
	}

	/**
	 * Every page is built with ordering switched on, and the query result set may be null here.
	 */
	BuildContext createBuildContext(PageDefine pageDefine, QueryResultSet queryResultSet, ExecuteContext executeContext) {
		BuildContext buildContext = new BuildContext();
		buildContext.setPageDefine(pageDefine);
		buildContext.setQueryResultSet(queryResultSet);
		buildContext.setExecuteContext(executeContext);
		buildContext.setIsOrder(true);
		return buildContext;
	}

	protected void BuildActions(ExecuteContext executeContext, T pageDefine, DynamicForm dynamicForm) {
		dynamicForm.setActions(pageDefine.getSubmitActions());
	}


	/**
	 * 过滤编辑规则
	 * @param executeContext
	 * @param rules
	 */
	private void filterEditRules(ExecuteContext executeContext, List<Map<String, Object>> rules) {
		// Example: with identity "performer" and not shared, all rules stay. With any other
		// identity, or when shared, every rule whose scope is exactly "EDIT" is dropped and the
		// other rules remain. The iterator's remove is what allows deleting during the traversal.
		if (executeContext.getRelationTag() != null && CollectionUtils.isNotEmpty(rules)) {
			// 当用户是非执行人时，或者是执行人的分享动作时候 移除编辑规则
			if (!"performer".equals(executeContext.getRelationTag().getIdentity()) || executeContext.isShared()) {
				Iterator<Map<String, Object>> iterator = rules.listIterator();
				while (iterator.hasNext()) {
					Map<String, Object> rule = iterator.next();
					if (rule.containsKey("scope") && Objects.equals("EDIT", rule.get("scope"))) {
						iterator.remove();
					}
				}
			}
		}
	}

	//收集可编辑字段上标签定义的规则，对象字段递归处理
	private void addTagRules(String path, List<MetadataField> showFields, List<Map<String, Object>> rules) {
		if (CollectionUtils.isEmpty(showFields)) {
			return;
		}
		for (MetadataField showField : showFields) {
			String pathName = "";
			if (StringUtils.isBlank(path)) {
				pathName = showField.getName();
			} else {
				pathName = path + "." + showField.getName();
			}
			if ("object".equals(showField.getDataType())) {
				addTagRules(pathName ,showField.getSubFields(), rules);
			} else if (CollectionUtils.isNotEmpty(showField.getTagDefinitions())) {
				if (showField.isCanEdit()) {
					for (TagDefinition tagDefinition : showField.getTagDefinitions()) {
						if (tagDefinition.getRuleDefinition() != null) {
							if (CollectionUtils.isNotEmpty(tagDefinition.getRuleDefinition().getRules())) {
								// The JSONObject instances from the tag definition are added
								// directly, so setting "path" also changes the rule held by that
								// definition.
								for(JSONObject rule : tagDefinition.getRuleDefinition().getRules()){
									//设置路径，顶层为空
									rule.put("path",path);
									rules.add(rule);
								}
							}
						}
					}
				}
			}
		}
	}

	public QueryResultSet BuildDataSource(ExecuteContext executeContext, PageDefine pageDefine) {
		return null;
	}

	protected void BuildLayout(ExecuteContext executeContext, QueryResultSet queryResultSet, T pageDefine, DynamicForm dynamicForm) {
		dynamicForm.setExecuteContext(executeContext);
	}


	/**
	 * Only the first object field that has sub fields decides pageData: an array gets generated
	 * rows, a single object gets an empty map. If no such field exists, pageData is left
	 * unchanged.
	 */
	private void mockPageData(List<MetadataField> fields, Map pageData, String dataSourceName) {
			Object data = null;
			for (MetadataField metadataField : fields) {
				if("object".equals(metadataField.getDataType()) && CollectionUtils.isNotEmpty(metadataField.getSubFields())){
					if(metadataField.isArray()){
						data = builderData(metadataField);
						pageData.put(dataSourceName, data);
					}else{
						pageData.put(dataSourceName, new HashMap<>());
					}
					// 只取第一个有子字段的对象字段
					break;
				}
			}
	}

	private List builderData(MetadataField subFields) {
		List data = new ArrayList<>();
		// Names are collected into a set, so duplicate sub field names produce a single key. The
		// lookups below then take the type and description of any one matching field.
		Set<String> keys = subFields.getSubFields().stream().map(MetadataField::getName).collect(Collectors.toSet());
		if (keys.isEmpty()) {
			return data;
		}
		// mockPageData calls this only for array fields, so the limit is 11 and the loop produces
		// ten rows, index 1 to 10. A non-array field would yield a single row.
		int indexMax = 2;
		if (subFields.isArray()) {
			indexMax = 11;
		}
		//数组时mock十条数据，否则一条
		for (int index = 1; index < indexMax; index++) {
			Map pageDataMap = new HashMap();
			for (String key : keys) {
				Optional<String> dataType = subFields.getSubFields().stream().filter(field -> key.equals(field.getName())).map(MetadataField::getDataType).findAny();
				Optional<String> fieldName = subFields.getSubFields().stream().filter(field -> key.equals(field.getName())).map(MetadataField::getDescription).findAny();
				if (dataType.isPresent()) {
					String type = dataType.get();
					if ("number".equals(type) || "numeric".equals(type)) {
						// Numeric fields take the row index, so row 3 holds 3.
						pageDataMap.put(key, index);
					} else if ("boolean".equals(type)) {
						// Integer division makes this true only for index 2 and 3, so rows 2 and 3
						// hold true and every other row holds false.
						if (index / 2 == 1) {
							pageDataMap.put(key, true);
						} else {
							pageDataMap.put(key, false);
						}
					} else if ("date".equals(type)) {
						// Date and datetime fields both take the current time at the moment the
						// rows are generated.
						pageDataMap.put(key, LocalDateTime.now());
					} else if ("datetime".equals(type)) {
						pageDataMap.put(key, LocalDateTime.now());
					} else if ("array".equals(type)) {
						pageDataMap.put(key, new Object[0]);
					} else if ("object".equals(type)) {
						pageDataMap.put(key, new HashMap<>());
					} else {
						// Other types use the description, or the key when no description is
						// found, followed by the row index. For example, description "Customer" in
						// row 4 gives "Customer4".
						String name = key;
						if (fieldName.isPresent()) {
							name = fieldName.get();
						}
						pageDataMap.put(key, name + index);
					}
				}

			}
			data.add(pageDataMap);
		}
		return data;
	}

}
