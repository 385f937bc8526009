/*
 * Builds a DynamicForm page from a page definition, optional query results and the API metadata of
 * the page's first data-source action. createPage is the driver. It resolves metadata through
 * getApiMetadata and merges in request fields of ESP submit actions. It then asks
 * createShowMetadata which fields to show, after tagging, edit-range marking, display-range
 * filtering, grouping and ordering. Next it turns those fields into layout components, either
 * through the grid pattern service or through createComponents, flatComponents and getGroups. It
 * fills page data, then actions, layout and variables, and finally runs rule post-processing.
 * Metadata fields are mutated in place throughout, so the order of these steps matters.
 * afterPropertiesSet must run first to index the injected templates and builders by their support
 * key.
 */
package com.drarenor.athena.uibot.builder;

import cn.hutool.core.collection.CollUtil;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.component.GridPatternService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.AllFields;
import com.drarenor.athena.uibot.component.domain.ComponentUtils;
import com.drarenor.athena.uibot.component.domain.ExplanationComponent;
import com.drarenor.athena.uibot.component.domain.FormComponent;
import com.drarenor.athena.uibot.component.domain.GridComponent;
import com.drarenor.athena.uibot.component.domain.SplitLayoutComponent;
import com.drarenor.athena.uibot.component.domain.TabGroupComponent;
import com.drarenor.athena.uibot.component.domain.ToolBarComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.GroupMetadataField;
import com.drarenor.athena.uibot.domain.QueryResult;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.domain.RelationTag;
import com.drarenor.athena.uibot.domain.ShowMetadata;
import com.drarenor.athena.uibot.interpreter.ComponentTagInterpreter;
import com.drarenor.athena.uibot.metadata.MetadataService;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadataCollection;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.service.dealWithService.AllFieldsService;
import com.drarenor.athena.uibot.service.dealWithService.AnalyseSubmitActionFieldService;
import com.drarenor.athena.uibot.service.dealWithService.CustomizeTagSetByActivityConfigsService;
import com.drarenor.athena.uibot.service.dealWithService.EditRangeService;
import com.drarenor.athena.uibot.service.dealWithService.FlatMetadataByTagService;
import com.drarenor.athena.uibot.service.dealWithService.GroupSettingService;
import com.drarenor.athena.uibot.service.dealWithService.OperationService;
import com.drarenor.athena.uibot.service.dealWithService.RuleService;
import com.drarenor.athena.uibot.service.dealWithService.ShowApplicationFieldsService;
import com.drarenor.athena.uibot.service.dealWithService.TagDisplayRangeService;
import com.drarenor.athena.uibot.service.dealWithService.UserDefinedService;
import com.drarenor.athena.uibot.service.dealWithService.ViewWordsService;
import com.drarenor.athena.uibot.support.atdm.DataQueryService;
import com.drarenor.athena.uibot.support.thememap.domain.TaggingData;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.tag.interpreter.EocSelectInterpreter;
import com.drarenor.athena.uibot.tag.interpreter.GroupTagInterpreter;
import com.drarenor.athena.uibot.tag.interpreter.HeadTagUtils;
import com.drarenor.athena.uibot.tag.interpreter.OrderTagInterpreter;
import com.drarenor.athena.uibot.tag.interpreter.UnEditableTagUtils;
import com.drarenor.athena.uibot.tag.service.DefaultTagUtils;
import com.drarenor.athena.uibot.tag.service.SignTagService;
import com.drarenor.athena.uibot.tag.service.TagDefinitionService;
import com.drarenor.athena.uibot.tag.service.TagMergeService;
import com.drarenor.athena.uibot.tag.service.TagService;
import com.drarenor.athena.uibot.template.TemplateService;
import com.drarenor.athena.uibot.util.ApiMetadataUtil;
import com.drarenor.athena.uibot.util.PatternUtil;
import com.drarenor.athena.uibot.util.TagUtil;

import io.micrometer.core.instrument.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.logging.log4j.util.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class PageBuilderBase<T extends PageDefine> extends AbstractPageBuilder<T> {

	private static final Logger log = LoggerFactory.getLogger(PageBuilderBase.class);

	@Autowired
	protected MetadataService metadataService;
	@Autowired
	protected TagService tagService;

	@Autowired
	private ThemeMapService themeMapService;

	@Autowired
	protected TagDefinitionService tagDefinitionService;

	@Autowired
	protected TagDisplayRangeService tagDisplayRangeService;
	@Autowired
	protected OperationService operationService;
	@Autowired
	protected SignTagService signTagService;
	@Autowired
	protected TagMergeService tagMergeService;

	@Autowired
	protected GroupTagInterpreter groupTagInterpreter;

	@Autowired
	protected ComponentTagInterpreter componentTagInterpreter;
	@Autowired
	EditRangeService editRangeService;

	@Autowired
	AnalyseSubmitActionFieldService analyseSubmitActionFieldService;

	@Autowired
	GroupSettingService groupSettingService;

	@Autowired
	OrderTagInterpreter orderTagInterpreter;
	@Autowired
	private DataQueryService dataQueryService;
	@Autowired
	ShowApplicationFieldsService showApplicationFieldsService;

	@Autowired
	CustomizeTagSetByActivityConfigsService customizeTagSetByActivityConfigsService;

	@Autowired
	UserDefinedService userDefinedService;

	@Autowired
	TagBuilder pageBuilder;

	@Autowired
	AllFieldsService allFieldsService;

	@Autowired
	FlatMetadataByTagService flatMetadataByTagService;

	@Autowired
	GridPatternService gridPatternService;

	@Autowired
	private List<TemplateService> templateList;

	/**
	 * Template services keyed by supportKey; afterPropertiesSet is the only method shown that
	 * fills it, so it stays empty until that has run.
	 */
	private Map<String,TemplateService> templateContainer=new HashMap<>();

	@Autowired
	private List<PageBuilder> pageBuilders;

	/**
	 * Page builders keyed by supportKey and filled by afterPropertiesSet; it is protected so
	 * subclasses can look builders up by key.
	 */
	protected Map<String,PageBuilder> builderContainer=new HashMap<>();

	@Autowired
	protected ViewWordsService viewWordsService;

	@Autowired
	private RuleService ruleService;

	/**
	 * Indexes the injected templates and page builders by supportKey. A second bean with the same
	 * key stops initialisation with an IllegalStateException that names the key. A null injected
	 * list leaves its map empty rather than failing.
	 */
	public void afterPropertiesSet() throws Exception {
		if (templateList !=null){
			for (TemplateService template : templateList) {
				if (templateContainer.containsKey(template.supportKey())) {
					throw new IllegalStateException("存在重复的模板，请重修改代码："+template.supportKey());
				}
				templateContainer.put(template.supportKey(),template);
			}
		}
		if (pageBuilders !=null){
			for (var pageBuilder : pageBuilders) {
				if (builderContainer.containsKey(pageBuilder.supportKey())) {
					throw new IllegalStateException("存在重复的builder，请重修改代码："+pageBuilder.supportKey());
				}
				builderContainer.put(pageBuilder.supportKey(),pageBuilder);
			}
		}
	}


	@Override
	public DynamicForm createPage(ExecuteContext executeContext, QueryResultSet queryResultSet, T pageDefine) {
		// Any missing piece of the page definition, a blank first action id, or metadata that
		// cannot be resolved yields an empty DynamicForm instead of an exception.
		if (pageDefine == null || pageDefine.getDataSourceSet() == null
				|| pageDefine.getDataSourceSet().getDataSourceList() == null) {
			return new DynamicForm();
		}
		// The first action of the data-source set decides which API metadata drives the whole
		// page.
		String actionId = pageDefine.getDataSourceSet().getFirstActionId();
		if(Strings.isBlank(actionId)){
			return new DynamicForm();
		}
		long start = System.currentTimeMillis();
		ApiMetadata apiMetadata = getApiMetadata(executeContext, queryResultSet, pageDefine, actionId);
		if (apiMetadata == null) {
			return new DynamicForm();
		}
		Long firstBacklogId = executeContext.getFirstBacklogId();
		RelationTag relationTag = executeContext.getRelationTag();
		// Runs before flatMetaData so that request fields added from submit actions are flattened
		// together with the response fields.
		addSubmitFiled(executeContext.getLocale(), pageDefine.getSubmitActions(),apiMetadata);
		ApiMetadataUtil.flatMetaData(apiMetadata);

		// 构建器上下文统一
		var buildContext = createBuildContext(pageDefine, queryResultSet, executeContext, apiMetadata);

		log.info("[{}]元数据解析，cost：{} ms", firstBacklogId, System.currentTimeMillis() - start);
		start = System.currentTimeMillis();
		DynamicForm page = new DynamicForm();
		page.setStyle(new HashMap<>());
		page.setPageData(new HashMap<>());
		// Rules come from the theme map only when the relation tag carries an activity id.
		// Otherwise an empty list is set, so later steps such as addTagRules can append to
		// page.getRules() without a null check.
		if (relationTag != null && !StringUtils.isEmpty(relationTag.getActivityId())) {
			page.setRules(themeMapService.getRules(relationTag.getActivityId(), executeContext.getLocale()));
		} else {
			page.setRules(new ArrayList<>());
		}

		// Attaches the page to the shared build context before layout building, so component
		// builders and the final rule post-processor can reach it.
		buildContext.setDynamicForm(page);

		// Gives the page define the page's rules before createShowMetadata runs on it.
		pageDefine.setRules(page.getRules());

		// createShowMetadata builds its own BuildContext and flattens the metadata again; only the
		// context created above is used for layout and post-processing.
		ShowMetadata showMetadata = createShowMetadata(executeContext, pageDefine, actionId, apiMetadata,
				queryResultSet);
		log.info("[{}]要显示的字段解析，cost：{} ms", firstBacklogId, System.currentTimeMillis() - start);
		start = System.currentTimeMillis();

		if (showMetadata != null) {

			// 处理字段标签上定义的规则
			addTagRules("", showMetadata.getShowFields(), page.getRules());
			// Also collects rules from the tag definitions of editable leaf fields, keyed by their
			// parent path; top-level fields get the empty path.
			setDataSourceNameToShowMetadata(buildContext.getQueryResultSet(), showMetadata.getShowFields());
			// A grid configuration switches layout building to the grid pattern service and
			// exposes the configuration in the page style under "grid_layout". Without one, this
			// class's own component tree is built.
			if (buildContext.getPageDefine().getGridConfigDTO() != null) {
				page.getStyle().put("grid_layout", pageDefine.getGridConfigDTO());
				page.setLayout(gridPatternService.createComponents(buildContext, showMetadata, apiMetadata));
			} else {
				page.setLayout(createComponents(buildContext, showMetadata, apiMetadata));
			}

			// Page data is filled only after the layout exists and only when show metadata was
			// produced; the steps that follow run either way.
			getPageDataSet(queryResultSet, pageDefine, apiMetadata, buildContext, showMetadata, page);

			log.info("[{}]布局解析，cost：{} ms", firstBacklogId, System.currentTimeMillis() - start);
			start = System.currentTimeMillis();
		}
		removeEditRulesIfNecessary(executeContext, page.getRules());
		BuildActions(executeContext, pageDefine, page);
		BuildLayout(executeContext, queryResultSet, pageDefine, page);
		BuilderUtils.BuildVariables(page);
		log.info("[{}]规则、变量解析，cost：{} ms", firstBacklogId, System.currentTimeMillis() - start);

		// 后处理规则
		ruleService.rulePostProcessor(RuleService.ProcessType.DSL_BUILDER, buildContext);

		return page;
	}


	/**
	 * Resolves API metadata in one of three ways. With a result set whose main result already
	 * holds a metadata collection, the master metadata is reused. With a result set lacking one,
	 * metadata is fetched by locale and action, adjusted, and then cached back on the main result
	 * so later calls reuse it. Without a result set it is fetched and adjusted but not cached. A
	 * main query result is expected whenever a result set is passed.
	 */
	private ApiMetadata getApiMetadata(ExecuteContext executeContext, QueryResultSet queryResultSet, T pageDefine,
			String actionId) {
		ApiMetadata apiMetadata;
		if (queryResultSet != null) {
			QueryResult queryResult = queryResultSet.getMainQueryResult();
			if (queryResult.getApiMetadataCollection() != null) {
				// 已有元数据时直接使用
				apiMetadata = queryResult.getApiMetadataCollection().getMasterApiMetadata();
			} else {
				// 不然就处理一下获取元数据
				apiMetadata = metadataService.getMetadata(executeContext.getLocale(), actionId);
				ApiMetadataCollection apiMetadataCollection = ApiMetadataCollection.empty();
				//设置第一层级是数组的情况
				if (pageDefine.getDataSourceSet().getFirstDataQuery() != null &&
						pageDefine.getDataSourceSet().getFirstDataQuery().getNotArray() != null&&
						CollectionUtils.isNotEmpty(apiMetadata.getResponseFields())&&apiMetadata.getResponseFields().size()>0) {
					// notArray is inverted onto the first response field: notArray=true gives
					// setArray(false), and notArray=false gives setArray(true).
					apiMetadata.getResponseFields().get(0).setArray(!pageDefine.getDataSourceSet().getFirstDataQuery().getNotArray());
				}
				if (pageDefine.getDataSourceSet() != null &&
						pageDefine.getDataSourceSet().getFirstDataQuery() != null) {
					// Metadata fields declared on the first data query are appended to the
					// response fields.
					apiMetadata.addResponseFields(pageDefine.getDataSourceSet().getFirstDataQuery().getMetadataFields());
				}
				apiMetadataCollection.setMasterApiMetadata(apiMetadata);
				queryResult.withMetaData(apiMetadataCollection);
			}
		} else {
			// 不然就处理一下获取元数据
			apiMetadata = metadataService.getMetadata(executeContext.getLocale(), actionId);
			if (pageDefine.getDataSourceSet() != null &&
					pageDefine.getDataSourceSet().getFirstDataQuery() != null) {
				apiMetadata.addResponseFields(pageDefine.getDataSourceSet().getFirstDataQuery().getMetadataFields());
			}
		}
		return apiMetadata;
	}

	/**
	 * Fills page data, data keys, the data index and the row count. Data keys come from the first
	 * data query when one exists, otherwise from the show fields. Only the first show field is
	 * expanded into allFields.
	 */
	private void getPageDataSet(QueryResultSet queryResultSet, T pageDefine, ApiMetadata apiMetadata, BuildContext buildContext, ShowMetadata showMetadata, DynamicForm page) {
		List<String> dataKeys = null;
		if (buildContext.getPageDefine() != null &&
				buildContext.getPageDefine().getDataSourceSet() != null &&
				buildContext.getPageDefine().getDataSourceSet().getFirstDataQuery() != null) {
			dataKeys = buildContext.getPageDefine().getDataSourceSet().getFirstDataQuery().getDataKeys();
		} else {
			dataKeys = ApiMetadataUtil.getDataKeys(showMetadata.getShowFields());
		}
		// 将数据设置到表单
		// 全部字段
		List<AllFields> allFields = new ArrayList<>();
		if (CollectionUtils.isNotEmpty(showMetadata.getShowFields())) {
			allFields = allFieldsService.showAllFields(buildContext, showMetadata.getShowFields().get(0), apiMetadata, null, null, dataKeys);
		}
		// The main result must carry a data-source name for its data to be used; otherwise the
		// page is initialised from the definition alone and reports a count of 0.
		if (queryResultSet != null && queryResultSet.getMainQueryResult() != null &&
				org.springframework.util.StringUtils.hasText(queryResultSet.getMainQueryResult().getDataSourceName())) {
			if (MapUtils.isNotEmpty(queryResultSet.getPageData())) {
				// Page data already prepared on the result set takes precedence over initialising
				// from the show fields.
				page.getPageData().putAll(queryResultSet.getPageData(allFields));
			} else if (CollectionUtils.isNotEmpty(showMetadata.getShowFields())) {
				page.initPageData(queryResultSet.getMainQueryResult().getDataSourceName(),
						showMetadata.getShowFields(),
						page,
						allFields);
			}
			page.setPageDataIndex(queryResultSet.getPageDataIndex());
			// Explicit data keys are stored under the main data-source name, e.g. {"order_list":
			// ["id"]}. With none, the result set's own key map is used.
			if (CollectionUtils.isNotEmpty(dataKeys)) {
				Map<String, List<String>> pageDataKeys = new HashMap<>();
				pageDataKeys.put(queryResultSet.getMainQueryResult().getDataSourceName(), dataKeys);
				page.setPageDataKeys(pageDataKeys);
			} else {
				page.setPageDataKeys(queryResultSet.getPageDataKeys());
			}
			page.setPageCountSize(queryResultSet.getMainQueryResult().size());
		} else {
			String dataSourceName = "";
			// The data query's name is used only when there is no result set at all; a result set
			// whose main result has no name leaves the data empty.
			if (queryResultSet == null && pageDefine.getDataSourceSet() != null && pageDefine.getDataSourceSet().getFirstDataQuery() != null) {
				dataSourceName = pageDefine.getDataSourceSet().getFirstDataQuery().getName();

			}
			if (StringUtils.isNotEmpty(dataSourceName) && CollectionUtils.isNotEmpty(showMetadata.getShowFields())) {
				page.initPageData(dataSourceName,
						showMetadata.getShowFields(),
						page,
						allFields);
			}
			page.setPageCountSize(0);
		}
	}


	/**
	 * Adds to the first response field's sub-fields every request field of the ESP submit actions
	 * that is missing there. A submit action with combined actions contributes only its
	 * sub-actions, not itself. Each addition is a fresh MetadataField marked with uiBot "Y" that
	 * copies name, data type and description from the request field. It returns early when there
	 * are no actions, no response fields or no sub-fields.
	 */
	private void addSubmitFiled(String locale, List<SubmitAction> submitActions, ApiMetadata apiMetadata) {
		if(CollectionUtils.isEmpty(submitActions)){
			return;
		}
		if (apiMetadata == null || CollectionUtils.isEmpty(apiMetadata.getResponseFields())) {
			return;
		}
		List<MetadataField> metadataFields = apiMetadata.getResponseFields().get(0).getSubFields();
		if (metadataFields == null) {
			return;
		}
		List<MetadataField> addFields = new ArrayList<>();
		for (SubmitAction submitAction : submitActions) {
			if(CollectionUtils.isNotEmpty(submitAction.getCombineActions())){
				for (SubmitAction combineSubAction : submitAction.getCombineActions()) {
					addSubmitFields(locale, metadataFields, addFields, combineSubAction);
				}
			}else{
				addSubmitFields(locale, metadataFields, addFields, submitAction);
			}

		}
		for (MetadataField addField : addFields) {
			MetadataField metadataField = new MetadataField();
			metadataField.setUiBot("Y");
			metadataField.setName(addField.getName());
			metadataField.setDataType(addField.getDataType());
			metadataField.setDescription(addField.getDescription());
			metadataFields.add(metadataField);
		}
	}

	/**
	 * Only actions with category "ESP" are inspected. Their request metadata is fetched by action
	 * id, and a null result adds nothing. Object-typed request fields are skipped. A field is
	 * queued when no non-object existing field has the same name; object-typed existing fields are
	 * ignored in the comparison.
	 */
	private void addSubmitFields(String locale, List<MetadataField> metadataFields, List<MetadataField> addFields, SubmitAction submitAction) {
		if (!"ESP".equals(submitAction.getCategory())) {
			return;
		}
		ApiMetadata submitMetadataData = metadataService.getMetadata(locale, submitAction.getActionId());
		if(submitMetadataData==null){
			return;
		}
		List<MetadataField> fields = submitMetadataData.getRequestFields();
		for (MetadataField field : fields) {
			if ("object".equals(field.getDataType())) {
				continue;
			}
			boolean addFlag = true;
			for (MetadataField metadataField : metadataFields) {
				if ("object".equals(metadataField.getDataType())) {
					continue;
				}
				if (!field.getName().equals(metadataField.getName())) {
					continue;
				}
				addFlag = false;
			}
			if (addFlag) {
				addFields.add(field);
			}
		}
	}

	/**
	 * Computes the fields to show. In order, it fetches theme-map tags, adds tags customised by
	 * activity configuration, applies user field order, processes tag formulas and signs tags onto
	 * the metadata. It then marks edit ranges, filters by display range and by application,
	 * flattens, and adds default tags. Finally it orders the fields, marks non-editable fields,
	 * adds operations and adds table grouping.
	 */
	@Override
	public ShowMetadata createShowMetadata(ExecuteContext executeContext, T pageDefine, String actionId, ApiMetadata apiMetadata, QueryResultSet queryResultSet) {
		BuildContext buildContext = createBuildContext(pageDefine, queryResultSet, executeContext, apiMetadata);
		// Ordering is switched on here; the flag is checked again before orderTagInterpreter runs
		// further down.
		buildContext.setIsOrder(true);
		//提交的字段也认为是需要显示的字段
		analyseSubmitActionFieldService.submitMetadataFiledToGetMetadata(executeContext, apiMetadata,pageDefine.getSubmitActions());
		ApiMetadataUtil.flatMetaData(apiMetadata);

		TaggingData taggingData = tagService.getThemeMapTag(pageDefine.getQueryTagSuffix(), executeContext.getRelationTag(), actionId, "TAG", executeContext);
		// 从Activity配置获取定制标签
		customizeTagSetByActivityConfigsService.getCustomizeTags(actionId, pageDefine, taggingData);
		// User-defined field order applies only when the page is not opened as a window, that is
		// when openWindow is null or false.
		if (executeContext.getOpenWindow() == null || BooleanUtils.isFalse(executeContext.getOpenWindow())) {
			taggingData = userDefinedService.getFieldsSeqByUser(pageDefine, executeContext,
					taggingData, apiMetadata);
		}
		if(taggingData!=null) {
			// 处理公式
			tagDefinitionService.processTagDefinitions(taggingData, executeContext);
			// 打在apimetadata上
			signTagService.signTagMetadataToFields(apiMetadata, taggingData);
		}
		tagEditFields(pageDefine, apiMetadata.getResponseFields());
		// Without explicit show metadatas, tag-driven flattening happens now, after renaming to
		// the main data source and re-marking edit ranges. With show metadatas it is deferred
		// until after filtering, further down.
		if (CollectionUtils.isEmpty(pageDefine.getShowMetadatas()) && flatMetadataByTagService.isMetadataTag(apiMetadata)) {
			setDataSourceNameToApiMetadata(apiMetadata, queryResultSet);
			tagEditFields(pageDefine, apiMetadata.getResponseFields());
			flatMetadataByTagService.flatMetadata(executeContext, apiMetadata);
		}
		// 获取要显示的字段
		List<String> dataKeys = pageDefine.getDataSourceSet().getFirstDataQuery().getDataKeys();
		List<MetadataField> needShowFields = new ArrayList<>();
		MetadataField metadataFieldHead = HeadTagUtils.analysisTag(apiMetadata.getResponseFields());
		if (metadataFieldHead != null) {
			// A head-tagged field is shown only when the main result has rows. Its data is the
			// first row, appended as a single-data result named after the main source plus
			// "_HEAD", e.g. "order_HEAD". With no rows an empty map is appended under that name,
			// and the head field is not shown.
			if (queryResultSet != null && queryResultSet.getMainQueryResult().getData().size() > 0) {
				needShowFields.add(metadataFieldHead);
				queryResultSet.appendData(QueryResult.withSingleData(queryResultSet.getMainQueryResult().getDataSourceName() + "_HEAD", queryResultSet.getMainQueryResult().getData().get(0)));
			} else if (queryResultSet != null) {
				queryResultSet.appendData(QueryResult.withSingleData(queryResultSet.getMainQueryResult().getDataSourceName() + "_HEAD", new HashMap<>()));
			}
		
		}
		setDataSourceNameToApiMetadata(apiMetadata, queryResultSet);

		for (MetadataField responseField : apiMetadata.getResponseFields()) {
			// 如果为空默认取第一层级
			if (CollectionUtils.isEmpty(dataKeys)) {
				dataKeys = ApiMetadataUtil.getDataKeys(responseField.getSubFields());
				pageDefine.getDataSourceSet().getFirstDataQuery().setDataKeys(dataKeys);
			}
			
			List<MetadataField> needShowSubFields = getShowFields(buildContext, dataKeys, responseField, pageDefine);
			if (needShowSubFields.size() > 0) {
				// Each response field is cloned with only its visible sub-fields; a root with no
				// visible sub-field is dropped.
				needShowFields.add(responseField.clone(null, needShowSubFields));
			}
		}
		List<MetadataField> needShowAppFields = new ArrayList<>();
		for (MetadataField subMetadataField : needShowFields) {
			List<MetadataField> needShowSubFields = showApplicationFieldsService.applicationFilterShowField(subMetadataField);
			if (needShowSubFields.size() > 0) {
				needShowAppFields.add(subMetadataField.clone(null, needShowSubFields));
			}
		}

		// If both filters leave nothing, the full response fields are shown instead of an empty
		// page.
		if (CollectionUtils.isEmpty(needShowAppFields)) {
			needShowAppFields = apiMetadata.getResponseFields();
		}


		signTagService.markCustomTagFromConfig(needShowAppFields, pageDefine);
		if ((CollectionUtils.isNotEmpty(pageDefine.getShowMetadatas()) && flatMetadataByTagService.isMetadataTag(apiMetadata))) {
			flatMetadataByTagService.flatMetadata(executeContext, apiMetadata);
		}
		// Row-span tree pages flatten without rewriting paths; all other pages use the normal
		// flattening.
		if (executeContext.getIsRowSpanTree()) {
			for (MetadataField needShowField : needShowAppFields) {
				needShowField.flatMetaDataNotFlatPath(null);
			}
		} else {
			for (MetadataField needShowField : needShowAppFields) {
				needShowField.flatMetaData(null);
			}
		}

		// Renaming and edit-range marking are repeated on the final list because the clones and
		// the flattening above produced new field objects.
		setDataSourceNameToShowMetadata(buildContext.getQueryResultSet(), needShowAppFields);
		tagEditFields(pageDefine, needShowAppFields);
		ShowMetadata showMetadata = new ShowMetadata();
		showMetadata.setActionId(apiMetadata.getActionId());
		showMetadata.setServiceName(apiMetadata.getServiceName());
		showMetadata.setShowFields(needShowAppFields);
		// 默认标签处理
		addDefaultTag(showMetadata.getShowFields());
		if (CollectionUtils.isEmpty(pageDefine.getShowMetadatas()) &&
				CollectionUtils.isNotEmpty(pageDefine.getUserDefinedCenterMetadataResultList())) {
			buildContext.setIsOrder(true);
		}
		if (buildContext.getIsOrder()) {
			orderTagInterpreter.analysisTag(showMetadata);
		}

		TagUtil.handleOnlyHasNavigateTagScene(showMetadata);
		UnEditableTagUtils.analysisTag(showMetadata.getShowFields());
		// The main result's name wins when a result set exists. Otherwise the first data query's
		// name is used, and the empty string is left when neither applies.
		String dataSourceName = "";
		if (queryResultSet == null && pageDefine.getDataSourceSet() != null && pageDefine.getDataSourceSet().getFirstDataQuery() != null) {
			dataSourceName = pageDefine.getDataSourceSet().getFirstDataQuery().getName();
		}
		if (queryResultSet != null && queryResultSet.getMainQueryResult() != null) {
			dataSourceName = queryResultSet.getMainQueryResult().getDataSourceName();
		}
		// 添加页面定义中的操作
		operationService.addMetadataOperation(showMetadata, pageDefine.getOperations(),apiMetadata);
		// 设置分组
		if (!"DIALOG".equals(executeContext.getPattern())) {
			groupSettingService.addTableInsideGroup(executeContext, dataSourceName, showMetadata, pageDefine);
		}
		
		return showMetadata;
	}
	
	
	/**
	 * 字段编辑进行标注
	 * @param pageDefine
	 * @param needShowFields
	 */
    protected void tagEditFields(T pageDefine, List<MetadataField> needShowFields) {
		// 如果pageDefine提供了canEdit标识则对需要编辑的字段范围按照全部为单一范围处理，若没有提供则使用默认配置项进行处理
		if(pageDefine.getCanEdit() != null) {
			// An explicit canEdit of true makes every field editable as a single range, while
			// false leaves the fields unmarked. Only a null canEdit falls through to the
			// submit-action-based ranges, which need the page define's execute context.
			if(pageDefine.getCanEdit()) {
				editRangeService.allEidtToSingle(needShowFields, true);
			}
		} else {
			ExecuteContext executeContext = pageDefine.getExecuteContext();
			// 非项目详情页时按提交动作标注编辑范围
			if (!"project-detail".equals(executeContext.getPageCode())) {
				editRangeService.tagEditRange(pageDefine.getSubmitActions(), needShowFields, isAllowBizKeyEdit(pageDefine.getExecuteContext()));
			}
		}
	}

    /**
	 * 是否允许编辑业务主健
	 */
    private boolean isAllowBizKeyEdit(ExecuteContext executeContext){
    	// 仅录入模式允许编辑业务主键
		return "DATA_ENTRY".equals(executeContext.getPattern());
    }

	/**
	 * 获取需要显示的二级字段
	 *
	 * @param buildContext
	 * @param dataKeys
	 * @param rootField
	 * @return
	 */
	@Override
	public List<MetadataField> getShowFields(BuildContext buildContext, List<String> dataKeys, MetadataField rootField, T pageDefine) {
		// Which sub-fields are visible is decided by the display-range service from the execute
		// context, the root field, the query result set and the page define.
		return tagDisplayRangeService.getShowFields(buildContext.getExecuteContext(), rootField, buildContext.getQueryResultSet(),pageDefine);
	}

	/**
	 * Recursively gives every non-object field that has no tag definitions the default tags for
	 * its data type. Object fields keep their tags but their sub-fields are still visited.
	 */
	private void addDefaultTag(List<MetadataField> showFields) {
		if (CollectionUtils.isEmpty(showFields)) {
			return;
		}
		for (MetadataField showField : showFields) {
			if (CollectionUtils.isEmpty(showField.getTagDefinitions())&&!"object".equals(showField.getDataType())) {
				showField.setTagDefinitions(DefaultTagUtils.createDataTypeTagDefinitions(showField));
			}
			addDefaultTag(showField.getSubFields());
		}
	}

	/**
	 * 扁平化布局
	 *
	 * @param components
	 * @return
	 */
	private List<AbstractComponent> flatComponents(List<AbstractComponent> components) {
		// Each top-level form is replaced by a property copy that gets a new empty group list, so
		// getGroups can refill it without touching the original's list. Grids, tab groups and
		// split layouts found inside are lifted out to top level after the copy. Non-form
		// components pass through unchanged.
		List<AbstractComponent> layouts = new ArrayList<>();
		if (CollectionUtils.isEmpty(components)) {
			return components;
		}
		for (AbstractComponent component : components) {
			if (component instanceof FormComponent) {
				FormComponent formComponent = (FormComponent) component;
				FormComponent newlayout = new FormComponent();
				BeanUtils.copyProperties(component, newlayout);
				layouts.add(newlayout);
				List<AbstractComponent> groups = new ArrayList<>();
				newlayout.setGroup(groups);
				getGroups(layouts, newlayout, formComponent);
				// When the rebuilt form holds exactly one group and that group is a form with its
				// own groups, those groups are lifted one level up and the direction is cleared to
				// drop the redundant wrapper.
				if (CollectionUtils.isNotEmpty(newlayout.getGroup()) && newlayout.getGroup().size() == 1 && newlayout.getGroup().get(0) instanceof FormComponent) {
					FormComponent formComponent1 = (FormComponent) newlayout.getGroup().get(0);
					if (CollectionUtils.isNotEmpty(formComponent1.getGroup())) {
						newlayout.setGroup(formComponent1.getGroup());
						newlayout.setDirection(null);
					}
				}
			} else {
				layouts.add(component);
			}
		}
		return layouts;
	}

	/**
	 * Walks a form's groups recursively, sending table-like components to the top-level list and
	 * keeping plain groups inside the rebuilt form.
	 */
	private void getGroups(List<AbstractComponent> layouts, FormComponent layout, FormComponent formComponent) {
		if (CollectionUtils.isEmpty(formComponent.getGroup())) {
			return;
		}
		for (AbstractComponent group : formComponent.getGroup()) {
			if (group instanceof FormComponent) {
				FormComponent groupForm = (FormComponent) group;
				if (CollectionUtils.isEmpty(groupForm.getGroup()) || groupForm.getGroup().isEmpty()) {
					continue;
				}
				for (AbstractComponent component : groupForm.getGroup()) {
					// Grids inside a group form become top-level components titled with that group
					// form's title; nested forms inherit the group form's schema and are walked
					// recursively.
					if (component instanceof GridComponent) {
						String schema = component.getSchema();
						component.setSchema(schema);
						component.setTableTitle(groupForm.getTitle());
						layouts.add(component);
					} else if (component instanceof TabGroupComponent) {
						layouts.add(component);
					} else if (component instanceof FormComponent) {
						FormComponent groupForm2 = (FormComponent) component;
						groupForm2.setSchema(groupForm.getSchema());
						getGroups(layouts, layout, groupForm2);
					} else {
						// The first plain child keeps the whole group form inside the rebuilt form
						// and stops scanning that group's children.
						layout.getGroup().add(groupForm);
						break;
					}
				}
			} else {
				if (group instanceof GridComponent || group instanceof TabGroupComponent || group instanceof SplitLayoutComponent) {
					String schema = group.getSchema();
					group.setSchema(schema);
					layouts.add(group);
					continue;
				}
				// 存在表格类型时
				Optional<AbstractComponent> optional =
						layouts.stream().filter(ly -> ly.getType().equals("ATHENA_TABLE")).findFirst();
				// Until an "ATHENA_TABLE" component has been lifted out, a plain group keeps the
				// whole form inside the rebuilt layout and ends the walk of this form.
				if (!optional.isPresent()) {
					layout.getGroup().add(formComponent);
					break;
				}
				// 取消当前的分组形式并置平、获取字段
				if (StringUtils.isEmpty(formComponent.getSchema())) {
					// A missing schema becomes the last path segment and a missing path becomes
					// the first, e.g. path "order.items.qty" gives schema "qty" and path "order".
					// A path without dots is used unchanged for both.
					String formSchema = group.getPath();
					if (group.getPath() != null && group.getPath().contains(".")) {
						formSchema = group.getPath().split("\\.")[group.getPath().split("\\.").length - 1];
					}
					formComponent.setSchema(formSchema);
				}
				if (StringUtils.isEmpty(formComponent.getPath())) {
					String formPath = group.getPath();
					if (group.getPath() != null && group.getPath().contains(".")) {
						formPath = group.getPath().split("\\.")[0];
					}
					formComponent.setPath(formPath);
				}
				// 确保字段被引用到
				layouts.add(formComponent);
			}
		}
	}

	/**
	 * 供测试用
	 * @param buildContext
	 * @param showMetadata
	 * @param apiMetadata
	 * @return
	 */
	public List<AbstractComponent> createComponentsForTest(BuildContext buildContext, ShowMetadata showMetadata, ApiMetadata apiMetadata) {
		return createComponents(buildContext,showMetadata,apiMetadata);
	}

	/**
	 * 创建组件布局
	 *
	 * @param showMetadata 页面展示字段集
	 * @param apiMetadata 完整的元数据
	 * @return
	 */
	private List<AbstractComponent> createComponents(BuildContext buildContext, ShowMetadata showMetadata, ApiMetadata apiMetadata) {
		// Builds one component per show field, flattens nested forms, evaluates rule-driven
		// visibility, and finally appends the operation toolbar unless the list already contains
		// it.
		List<AbstractComponent> layoutList = new ArrayList<>();
		if(CollectionUtils.isEmpty(showMetadata.getShowFields())) {
			return layoutList;
		}
		for (MetadataField showField : showMetadata.getShowFields()) {
			AbstractComponent layout = createComponent(showField, showField.getSubFields(), buildContext, apiMetadata);
			layoutList.add(layout);
		}
		layoutList = flatComponents(layoutList);

		// 规则可见性组件处理
		ComponentUtils.analysisComponents(layoutList);

		//在看是否需要添加操作组件
		ToolBarComponent toolBarComponent = operationService.createToolBarComponent(buildContext);
		CollUtil.addIfAbsent(layoutList, toolBarComponent);
		return layoutList;
	}

	/**
	 * 创建单个组件
	 *
	 * @param metadataField 当前关注字段
	 * @param subFields 展示字段集合
	 * @param buildContext 构建上下文
	 * @param apiMetadata 完整元数据
	 * @return 布局组件
	 */
	private AbstractComponent createComponent(MetadataField metadataField, List<MetadataField> subFields, BuildContext buildContext, ApiMetadata apiMetadata) {
		// A field that renders as an object on its own becomes the only body field. Otherwise each
		// sub-field is examined: object sub-fields with children, apart from check_result and
		// count_result, are replaced by a new object field whose objectData is built by recursing
		// with the grandchildren. The body fields are then grouped by tag, EOC groups are
		// adjusted, and the component interpreter turns them into one component.
		List<MetadataField> bodyShowFields = new ArrayList<>();
		// 判断是否渲染当前这个字段
		if (TagUtil.renderObjectMetadataField(metadataField)) {
			bodyShowFields.add(metadataField);
		} else {
			for (MetadataField subField : subFields) {
				String subFieldPath = subField.getPath();
				String subFieldName = subField.getName();
				String subFieldDataType = subField.getDataType();
				List<MetadataField> grandsonFields = subField.getSubFields();
				if (TagUtil.renderObjectMetadataField(subField)) {
					bodyShowFields.add(subField);
				} else if ("object".equals(subFieldDataType) && CollectionUtils.isNotEmpty(grandsonFields)&& !"check_result".equals(subFieldName)&&!"count_result".equals(subFieldName)) {
					//子字段进行拼装
					MetadataField newMetadataField = new MetadataField();
					newMetadataField.setDataType("object");
					newMetadataField.setDescription(subField.getDescription());
					newMetadataField.setPath(subFieldPath);
					newMetadataField.setName(subFieldName);
					newMetadataField.setTagDefinitions(subField.getTagDefinitions());
					newMetadataField.setObjectData(createComponent(subField, grandsonFields, buildContext, apiMetadata));
					newMetadataField.setExportTableFields(subField.getExportTableFields());
					bodyShowFields.add(newMetadataField);
				} else {
					bodyShowFields.add(subField);
				}
			}
		}
		// 包裹成分组形式
		List<GroupMetadataField> groupMetadataFields = groupTagInterpreter.analysisTagGroup(bodyShowFields, buildContext);
		EocSelectInterpreter.handleEocGroup(groupMetadataFields);
		// 拼装组件
		return componentTagInterpreter.componentInterpreter(metadataField, groupMetadataFields, buildContext, apiMetadata);
	}
	
	/**
	 * 生成上下文
	 *
	 * @param pageDefine         页面定义
	 * @param queryResultSet     查询结果集
	 * @param executeContext     执行上下文
	 * @param apiMetadata        元数据
	 * @return
	 */
	protected BuildContext createBuildContext(PageDefine pageDefine, QueryResultSet queryResultSet, ExecuteContext executeContext,ApiMetadata apiMetadata) {
		// Ordering is enabled by default for every context created here.
		BuildContext buildContext = new BuildContext();
		buildContext.setPageDefine(pageDefine);
		buildContext.setQueryResultSet(queryResultSet);
		buildContext.setExecuteContext(executeContext);
		buildContext.setIsOrder(true);
		buildContext.setApiMetadata(apiMetadata);
		return buildContext;
	}

	/**
	 * 添外部规则
	 *
	 * @param path
	 * @param showFields
	 * @param rules
	 */
	private void addTagRules(String path, List<MetadataField> showFields, List<Map<String, Object>> rules) {
		// Builds dotted paths while descending through object fields. Only editable non-object
		// fields with tag definitions contribute rules. Each rule object is changed in place to
		// carry its parent path, e.g. a field inside object "order" gives path "order" and a
		// top-level field gives "".
		if (showFields == null) {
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
				addTagRules(pathName, showField.getSubFields(), rules);
			} else {
				if (CollectionUtils.isNotEmpty(showField.getTagDefinitions()) && showField.isCanEdit()) {
					for (TagDefinition tagDefinition : showField.getTagDefinitions()) {
						if (tagDefinition.getRuleDefinition() != null && CollectionUtils.isNotEmpty(tagDefinition.getRuleDefinition().getRules())) {
							for (JSONObject rule : tagDefinition.getRuleDefinition().getRules()) {
								rule.put("path", path);
								rules.add(rule);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 生成操作按钮
	 *
	 * @param executeContext     执行上下文
	 * @param pageDefine         页面定义
	 * @param dynamicForm        输出动态表单
	 */
	protected void BuildActions(ExecuteContext executeContext, T pageDefine, DynamicForm dynamicForm) {
		// Submit actions are attached only when requireRenderActions allows it; otherwise the
		// page's actions are left as they are.
		if(requireRenderActions(pageDefine, dynamicForm)) {
			dynamicForm.setActions(pageDefine.getSubmitActions());
		}
	}

	/**
	 * 判断是否需要出现提交和退出按钮
	 * 如果有数据源,但是获取的数据都为空,则提交和退出按钮都不出现
	 * @param pageDefine
	 * @param dynamicForm
	 * @return
	 */
	private boolean requireRenderActions(T pageDefine, DynamicForm dynamicForm) {
		// Base-data patterns always keep their buttons, and so do pages without data sources. With
		// data sources, empty page data hides the buttons. Otherwise any source whose entry is a
		// non-null non-collection object or a non-empty collection shows them; e.g. {"orders": []}
		// hides them and {"orders": [row]} shows them.
		DataSourceSetDTO dataSourceSetDTO = pageDefine.getDataSourceSet();
		// 基础数据为了适应新建的需求，需要保留按钮入口
		if (null != pageDefine.getExecuteContext() && PatternUtil.isBaseData(pageDefine.getExecuteContext().getPattern())) {
			return true;
		}
		if (null != dataSourceSetDTO && !org.apache.commons.collections.CollectionUtils.isEmpty(dataSourceSetDTO.getDataSourceList())) {
			Map<String, Object> pageData = dynamicForm.getPageData();
			if (MapUtils.isEmpty(pageData)) {
				return false;
			}
			for (DataSourceDTO dataSourceDTO : dataSourceSetDTO.getDataSourceList()) {
				Object dataObj = pageData.get(dataSourceDTO.getName());
				if (null == dataObj) {
					continue;
				}
				if (!(dataObj instanceof Collection)) {
					// 对象类型直接返回true,因为一定有数据
					return true;
				}
				if (org.apache.commons.collections.CollectionUtils.isNotEmpty((Collection<?>)dataObj)) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * 生成表单布局
	 *
	 * @param executeContext     执行上下文
	 * @param pageDefine         页面定义
	 * @param dynamicForm        输出动态表单
	 */
	protected void BuildLayout(ExecuteContext executeContext, QueryResultSet queryResultSet, T pageDefine, DynamicForm dynamicForm) {
		// The base implementation only attaches the execute context; subclasses override it to add
		// layout.
		dynamicForm.setExecuteContext(executeContext);
	}

	/**
	 * 获取数据源
	 *
	 * @param executeContext     执行上下文
	 * @param pageDefine         页面定义
	 * @return
	 */
	protected QueryResultSet BuildDataSource(ExecuteContext executeContext, T pageDefine) {
		// The query runs with the page define's own execute context, not the executeContext
		// parameter.
		if (pageDefine == null) {
			return null;
		}

		QueryResultSet queryResultSet = dataQueryService.queryByPagedefineWithMetaData(pageDefine.getExecuteContext(), pageDefine);
		return queryResultSet;
	}

	/**
	 * 更新showMetadata类的数据源名称
	 *
	 * @param queryResultSet     查询结果集
	 * @param showFields         需要显示的元数据列表
	 */
	private void setDataSourceNameToShowMetadata(QueryResultSet queryResultSet, List<MetadataField> showFields) {
		// Top-level show fields whose name matches no data source in the result set are renamed to
		// the main data source, e.g. "data" becomes "order_list"; matching names are kept. Nothing
		// happens without show fields or a result set.
		if (CollectionUtils.isEmpty(showFields)) {
			return;
		}
		if (queryResultSet == null) {
			return;
		}
		for (MetadataField showField : showFields) {
			boolean isExist = false;
			for (QueryResult queryResult : queryResultSet.getQueryResults()) {
				if (showField.getName() != null && showField.getName().equals(queryResult.getDataSourceName())) {
					isExist = true;
					break;
				}
			}
			if (!isExist) {
				showField.setName(queryResultSet.getMainQueryResult().getDataSourceName());
			}
		}

	}

	/**
	 * Recursively replaces the first path segment with the main data-source name, e.g.
	 * "data.items.qty" becomes "order_list.items.qty" and "data" becomes "order_list". Empty paths
	 * are left alone.
	 */
	private void setPathToFields(String mainDataSourceName, List<MetadataField> fields){
		if(CollectionUtils.isEmpty(fields)){
			return;
		}
		for (MetadataField showField : fields) {
			if(StringUtils.isNotEmpty(showField.getPath())){
				int fristIndex = showField.getPath().indexOf(".");
				if(showField.getPath().contains(".")){
					showField.setPath(mainDataSourceName+"."+showField.getPath().substring(fristIndex+1));
				}else {
					showField.setPath(mainDataSourceName);
				}
			}
			List<MetadataField> subFields = showField.getSubFields();
			if (CollectionUtils.isEmpty(subFields)) {
				continue;
			}
			setPathToFields(mainDataSourceName,subFields);
		}
	}
	/**
	 * 更新元数据是下面主数据源的名称
	 * @param apiMetada
	 * @param queryResultSet
	 */
	private void setDataSourceNameToApiMetadata(ApiMetadata apiMetada, QueryResultSet queryResultSet)
	{
		// Renames only the first response field and rewrites the paths of its sub-fields. It then
		// stores the metadata as master on the main result's metadata collection, which must
		// exist. It does nothing without a main result or response fields, or when the first field
		// already carries the main name.
		if (queryResultSet == null || queryResultSet.getMainQueryResult() == null) {
			return;
		}
		QueryResult queryResult = queryResultSet.getMainQueryResult();
		List<MetadataField> responseFields = apiMetada.getResponseFields();
		String mainDataSourceName = queryResultSet.getMainQueryResult().getDataSourceName();
		if (CollectionUtils.isEmpty(responseFields)) {
			return;
		}
		if (responseFields.size() == 0 || mainDataSourceName.equals(responseFields.get(0).getName())) {
			return;
		}
		responseFields.get(0).setName(mainDataSourceName);
		setPathToFields(mainDataSourceName,apiMetada.getResponseFields().get(0).getSubFields());
		queryResult.getApiMetadataCollection().setMasterApiMetadata(apiMetada);
		return;
	}

	/**
	 * 生成说明布局
	 *
	 * @param explanation
	 * @param dynamicForm
	 */
	protected void BuildExplanationLayout(String explanation, DynamicForm dynamicForm) {
		// A blank explanation adds nothing. Otherwise a read-only "DESCRIPTION" component with a
		// random UUID id is created and inserted before all other components, and the layout list
		// is created first if missing.
		if (StringUtils.isBlank(explanation)) {
			return;
		}
		ExplanationComponent explanationComponent = new ExplanationComponent();
		explanationComponent.setExplanation(explanation);
		explanationComponent.setId(UUID.randomUUID().toString());
		explanationComponent.setType("DESCRIPTION");
		explanationComponent.setDisabled(Boolean.FALSE);
		explanationComponent.setEditable(Boolean.FALSE);
		if (dynamicForm.getLayout() == null) {
			dynamicForm.setLayout(new ArrayList<>());
		}
		dynamicForm.getLayout().add(0, explanationComponent);
	}


}
