/*
 * Builds the form definition a client uses to create or edit a report entry, together with mock
 * API metadata for choosing a report model. buildUsedPage makes display metadata with one root
 * object field, "allInfo", holding seven editable fields. It passes that metadata, a group of its
 * subfields and response metadata from buildApiMetadata to the component interpreter to get the
 * layout. It then flattens the given rows into page data and adds validation and default rules.
 * The "belongs to model" field carries an open-window operation that queries report models and
 * back-fills the chosen model's code and name. Parameter pages are passed on to
 * ReportDesignParamsService.
 */
package com.drarenor.athena.uibot.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.AttachDTO;
import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.OpenWindowDefineButtonDTO;
import com.drarenor.athena.uibot.activity.domain.OpenWindowDefineDTO;
import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.QueryAction;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.ActionServiceId;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.GroupMetadataField;
import com.drarenor.athena.uibot.domain.ShowMetadata;
import com.drarenor.athena.uibot.domain.po.ReportDesignParamsPO;
import com.drarenor.athena.uibot.interpreter.ComponentTagInterpreter;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadataCollection;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.SelectDefinition;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportUsedPageBuilderImpl implements ReportUsedPageBuilder {

	/**
	 * Name of the single root object field, and the path that every editable subfield in
	 * buildShowMetadata points to; buildPageData keys the page data by this same name.
	 */
	private static final String MAIN_SCHEMA = "allInfo";

	/**
	 * Page code set both on the execute context of the built form and on the model-selection popup
	 * operation.
	 */
	private static final String TASK_DETAIL = "task-detail";

	private static final String OBJECT = "object";

	private static final String TYPE_STRING = "string";

	private static final String TAG_TYPE_STRING = "TYPE_STRING";

	private static final String TAG_CATEGORY = "DATATYPE";

	private static final String STRING_INTERPRETER = "typeStringTagInterpreter";

	/**
	 * Key the popup's query lists as its data key and the key its first back-fill writes into.
	 */
	private static final String REPORT_CODE = "reportCode";

	/**
	 * Holds the same value as REPORT_CODE; the popup attach uses it to name the field the
	 * selection applies to.
	 */
	private static final String REPORT_MODEL_CODE = "reportCode";

	private static final String REPORT_EXCEL_TITLE = "title";

	private static final String REPORT_EXCEL_VALUE = "value";

	private static final String REPORT_EXCEL_CONDITION = "condition";

	/**
	 * Matched in buildRules against subfield names to find the classification field that gets a
	 * default-value rule on new entries.
	 */
	private static final String REPORT_EXCEL_NODE_ID = "nodeId";

	private static final String REPORT_EXCEL_SELECT_MODEL = "afc.config.selectModel";

	@Autowired
	private ComponentTagInterpreter componentTagInterpreter;

	@Autowired
	private ReportDesignParamsService reportDesignParamsService;

	@Autowired
	private MessageUtils messageUtils;


	@Override
	public DynamicForm buildUsedPage(List<Map<String, Object>> pageData, List<Map<String, Object>> classifyList, AuthoredUser user) {
		DynamicForm dynamicForm = new DynamicForm();
		BuildContext buildContext = new BuildContext();
		ExecuteContext executeContext = new ExecuteContext();
		executeContext.setPageCode(TASK_DETAIL);
		buildContext.setExecuteContext(executeContext);
		ShowMetadata showMetadata = buildShowMetadata(classifyList, user);
		// 获取动态表单组件
		GroupMetadataField groupMetadataFields = new GroupMetadataField();
		groupMetadataFields.setMetadataFields(showMetadata.getShowFields().get(0).getSubFields());
		// The interpreter receives the root field, a group made of the same subfields and the
		// richer response metadata from buildApiMetadata, which also lists reportModelName, a
		// field that is not displayed.
		AbstractComponent component = componentTagInterpreter.componentInterpreter(showMetadata.getShowFields().get(0), Lists.newArrayList(groupMetadataFields), buildContext, buildApiMetadata());
		dynamicForm.setLayout(Lists.newArrayList(component));
		dynamicForm.setExecuteContext(executeContext);
		dynamicForm.setPageData(buildPageData(pageData, showMetadata));
		// Rules are built from the original pageData, not the flattened map, so an empty or null
		// list is what marks the form as new.
		dynamicForm.setRules(buildRules(showMetadata, pageData));
		return dynamicForm;
	}


	@Override
	public ApiMetadataCollection getModelAPIInfo() {
		ApiMetadataCollection apiMetadataCollection = new ApiMetadataCollection();
		// 模拟mock api的出参
		List<MetadataField> responseFields = Lists.newArrayList();
		// 创建主元数据
		MetadataField mainField = mockMetadataField(OBJECT, MAIN_SCHEMA, false, "", false, "");
		// Marked as an array because the popup lists many models, unlike the single object in the
		// editing form.
		mainField.setArray(true);
		// 创建数据字段, 分类
		MetadataField nodeIdField = mockMetadataField(TYPE_STRING, "nodeName", false, "", false, messageUtils.getMessage("afc.config.modelCategory"));
		TagDefinition nodeIdTag = new TagDefinition();
		nodeIdTag.setCode(TAG_TYPE_STRING);
		nodeIdTag.setCategory(TAG_CATEGORY);
		nodeIdTag.setInterpreterServiceName(STRING_INTERPRETER);
		nodeIdField.setTagDefinitions(Lists.newArrayList(nodeIdTag));
		// 创建数据字段, 模板编码
		MetadataField reportCodeField = mockMetadataField(TYPE_STRING, "reportCode", false, "", false, messageUtils.getMessage("afc.config.modelCode"));
		TagDefinition reportCodeTag = new TagDefinition();
		reportCodeTag.setCode(TAG_TYPE_STRING);
		reportCodeTag.setCategory(TAG_CATEGORY);
		reportCodeTag.setInterpreterServiceName(STRING_INTERPRETER);
		reportCodeField.setTagDefinitions(Lists.newArrayList(reportCodeTag));
		// 创建数据字段, 模板名称
		MetadataField reportNameField = mockMetadataField(TYPE_STRING, "reportName", false, "", false, messageUtils.getMessage("afc.config.modelName"));
		TagDefinition reportNameTag = new TagDefinition();
		reportNameTag.setCode(TAG_TYPE_STRING);
		reportNameTag.setCategory(TAG_CATEGORY);
		reportNameTag.setInterpreterServiceName(STRING_INTERPRETER);
		reportNameField.setTagDefinitions(Lists.newArrayList(reportNameTag));
		responseFields.addAll(Lists.newArrayList(nodeIdField, reportCodeField, reportNameField));
		mainField.setSubFields(responseFields);
		// 创建ApiMetadata
		ApiMetadata masterApiMetadata = new ApiMetadata();
		masterApiMetadata.setResponseFields(Lists.newArrayList(mainField));
		apiMetadataCollection.setMasterApiMetadata(masterApiMetadata);
		return apiMetadataCollection;
	}


	@Override
	public DynamicForm buildUsedParamsPage(List<ReportDesignParamsPO> modelParams, AuthoredUser user) {
		// Delegates entirely, passing the literal "excelParams" and null for the last argument.
		return reportDesignParamsService.getDynamicForm(modelParams, "excelParams", user, null);
	}

	/**
	 * 根据报表表单字段，构建展示元数据
	 * @param classifyList
	 * @return
	 */
	private ShowMetadata buildShowMetadata(List<Map<String, Object>> classifyList, AuthoredUser user) {
		ShowMetadata showMetadata = new ShowMetadata();
		List<MetadataField> showFields = Lists.newArrayList();
		// 模拟主元数据
		MetadataField mainField = mockMetadataField(OBJECT, MAIN_SCHEMA, false, null, false, "");
		// 子元数据
		List<MetadataField> subFields = Lists.newArrayList();
		// 创建元数据，报表编号
		MetadataField excelCodeField = mockMetadataField(TYPE_STRING, "excelCode", false, MAIN_SCHEMA, true, messageUtils.getMessage("afc.config.reportCode"));
		TagDefinition excelCodeTag = new TagDefinition();
		excelCodeTag.setCode(TAG_TYPE_STRING);
		excelCodeTag.setCategory(TAG_CATEGORY);
		excelCodeTag.setInterpreterServiceName(STRING_INTERPRETER);
		excelCodeField.setTagDefinitions(Lists.newArrayList(excelCodeTag));
		// 创建元数据，报表名称
		MetadataField excelNameField = mockMetadataField(TYPE_STRING, "excelName", false, MAIN_SCHEMA, true, messageUtils.getMessage("afc.config.reportName"));
		TagDefinition excelNameTag = new TagDefinition();
		excelNameTag.setCode(TAG_TYPE_STRING);
		excelNameTag.setCategory(TAG_CATEGORY);
		excelNameTag.setInterpreterServiceName(STRING_INTERPRETER);
		excelNameField.setTagDefinitions(Lists.newArrayList(excelNameTag));
		// 创建元数据，报表模板编码
		MetadataField reportModelCodeField = mockMetadataField(TYPE_STRING, "reportCode", false, MAIN_SCHEMA, true, messageUtils.getMessage("afc.config.belongModel"));
		TagDefinition reportModelTag = new TagDefinition();
		reportModelTag.setCode(TAG_TYPE_STRING);
		reportModelTag.setCategory(TAG_CATEGORY);
		reportModelTag.setInterpreterServiceName(STRING_INTERPRETER);
		reportModelCodeField.setTagDefinitions(Lists.newArrayList(reportModelTag));
		// 设置operation，添加弹窗
		reportModelCodeField.setOperations(Lists.newArrayList(buildModelOpen(user)));
		// 创建元数据，报表周期
		MetadataField excelCycleField = mockMetadataField(TYPE_STRING, "excelCycle", false, MAIN_SCHEMA, true, messageUtils.getMessage("afc.config.cycle"));
		SelectDefinition excelCycleTag = new SelectDefinition();
		excelCycleTag.setCode("SELECT");
		excelCycleTag.setCategory("BUSINESS");
		excelCycleTag.setInterpreterServiceName("selectInterpreter");
		// Cycle options map a localized title to a fixed code: month "0", season "1", half year
		// "2", year "3"; the stored excelCycle value is that code string.
		Map<String, Object> monthMap = Maps.newHashMap();
		monthMap.put(REPORT_EXCEL_TITLE, messageUtils.getMessage("afc.config.cycle.month"));
		monthMap.put(REPORT_EXCEL_VALUE, "0");
		Map<String, Object> seasonMap = Maps.newHashMap();
		seasonMap.put(REPORT_EXCEL_TITLE, messageUtils.getMessage("afc.config.cycle.season"));
		seasonMap.put(REPORT_EXCEL_VALUE, "1");
		Map<String, Object> halfYearMap = Maps.newHashMap();
		halfYearMap.put(REPORT_EXCEL_TITLE, messageUtils.getMessage("afc.config.cycle.halfYear"));
		halfYearMap.put(REPORT_EXCEL_VALUE, "2");
		Map<String, Object> yearMap = Maps.newHashMap();
		yearMap.put(REPORT_EXCEL_TITLE, messageUtils.getMessage("afc.config.cycle.year"));
		yearMap.put(REPORT_EXCEL_VALUE, "3");
		List<Map<String, Object>> excelCycleOptions = Lists.newArrayList(monthMap, seasonMap, halfYearMap, yearMap);
		excelCycleTag.setOptions(excelCycleOptions);
		excelCycleField.setTagDefinitions(Lists.newArrayList(excelCycleTag));
		// 创建元数据，编制时间
		MetadataField editDateField = mockMetadataField("date", "editDate", false, MAIN_SCHEMA, true, messageUtils.getMessage("afc.config.prepared"));
		TagDefinition editDateTag = new TagDefinition();
		editDateTag.setCode("TYPE_DATE");
		editDateTag.setCategory("DATATYPE");
		editDateTag.setInterpreterServiceName("typeDateTagInterpreter");
		editDateField.setTagDefinitions(Lists.newArrayList(editDateTag));
		// 创建元数据，报表分类
		MetadataField nodeIdField = mockMetadataField(TYPE_STRING, "nodeId", false, MAIN_SCHEMA, true, messageUtils.getMessage("afc.config.classification"));
		SelectDefinition nodeIdTag = new SelectDefinition();
		nodeIdTag.setCode("SELECT");
		nodeIdTag.setCategory("BUSINESS");
		nodeIdTag.setInterpreterServiceName("selectInterpreter");
		List<Map<String, Object>> nodeIdOptions = Lists.newArrayList();
		// One option per classification row, title from node_name and value from node_id, each
		// defaulting to "" when absent; an empty classifyList gives a select with no options.
		classifyList.forEach(classify -> {
			Map<String, Object> nodeIdMap = Maps.newHashMap();
			nodeIdMap.put(REPORT_EXCEL_TITLE, MapUtils.getString(classify, "node_name", ""));
			nodeIdMap.put(REPORT_EXCEL_VALUE, MapUtils.getString(classify, "node_id", ""));
			nodeIdOptions.add(nodeIdMap);
		});
		nodeIdTag.setOptions(nodeIdOptions);
		nodeIdField.setTagDefinitions(Lists.newArrayList(nodeIdTag));
		// 创建元数据，备注
		MetadataField remarkField = mockMetadataField(TYPE_STRING, "remark", false, MAIN_SCHEMA, true, messageUtils.getMessage("afc.config.remark"));
		TagDefinition remarkTag = new TagDefinition();
		remarkTag.setCode(TAG_TYPE_STRING);
		remarkTag.setCategory(TAG_CATEGORY);
		// Same string type tag as the other text fields, but rendered by the text area interpreter
		// so the remark can span several lines.
		remarkTag.setInterpreterServiceName("textAreaTagInterpreter");
		remarkField.setTagDefinitions(Lists.newArrayList(remarkTag));
		// 加入子元数据列表
		subFields.add(excelCodeField);
		subFields.add(excelNameField);
		subFields.add(reportModelCodeField);
		subFields.add(excelCycleField);
		subFields.add(editDateField);
		subFields.add(nodeIdField);
		subFields.add(remarkField);
		// 将子元数据添加到mock元数据中
		mainField.setSubFields(subFields);
		showFields.add(mainField);
		showMetadata.setShowFields(showFields);
		return showMetadata;
	}

	// 构建ApiMetadata元数据
	private ApiMetadata buildApiMetadata() {
		ApiMetadata apiMetadata = new ApiMetadata();
		List<MetadataField> responseFields = Lists.newArrayList();
		MetadataField mainMetadata = mockMetadataField(OBJECT, MAIN_SCHEMA, false, "", false, "");
		// 创建各个子元数据
		MetadataField excelCodeField = mockMetadataField(TYPE_STRING, "excelCode", false, MAIN_SCHEMA, false, "");
		MetadataField excelNameField = mockMetadataField(TYPE_STRING, "excelName", false, MAIN_SCHEMA, false, "");
		MetadataField reportModelCodeField = mockMetadataField(TYPE_STRING, "reportCode", false, MAIN_SCHEMA, false, "");
		MetadataField reportModelNameField = mockMetadataField(TYPE_STRING, "reportModelName", false, MAIN_SCHEMA, false, "");
		MetadataField excelCycleField = mockMetadataField(TYPE_STRING, "excelCycle", false, MAIN_SCHEMA, false, "");
		MetadataField editDateField = mockMetadataField("date", "editDate", false, MAIN_SCHEMA, false, "");
		MetadataField nodeIdField = mockMetadataField(TYPE_STRING, "nodeId", false, MAIN_SCHEMA, false, "");
		MetadataField remarkField = mockMetadataField(TYPE_STRING, "remark", false, MAIN_SCHEMA, false, "");
		// 构建mockApi的响应字段
		List<MetadataField> subFields = Lists.newArrayList(excelCodeField, excelNameField, reportModelCodeField,
				reportModelNameField, excelCycleField, editDateField, nodeIdField, remarkField);
		mainMetadata.setSubFields(subFields);
		responseFields.add(mainMetadata);
		apiMetadata.setResponseFields(responseFields);
		return apiMetadata;
	}

	// 构建报表模板表单的弹窗行为设置
	private OperationDTO buildModelOpen(AuthoredUser user) {
		// 构建操作里的附件, 即需要回传搜索报表编码
		AttachDTO reportModelAttach = new AttachDTO();
		reportModelAttach.setApplyToField(REPORT_MODEL_CODE);
		reportModelAttach.setTarget("MAIN_SCHEMA");
		reportModelAttach.setMode("row");
		OperationDTO reportModelDTO = new OperationDTO();
		reportModelDTO.setOperate("openwindow");
		reportModelDTO.setPageCode(TASK_DETAIL);
		reportModelDTO.setTitle(messageUtils.getMessage(REPORT_EXCEL_SELECT_MODEL));
		reportModelDTO.setDescription(messageUtils.getMessage(REPORT_EXCEL_SELECT_MODEL));
		reportModelDTO.setAttach(reportModelAttach);
		OpenWindowDefineDTO reportModelOpen = new OpenWindowDefineDTO();
		// mock弹窗标题
		reportModelOpen.setTitle(messageUtils.getMessage(REPORT_EXCEL_SELECT_MODEL));
		// 构建弹窗的数据源
		PageDefine pageDefine = new PageDefine();
		DataSourceSetDTO dataSourceSetDTO  = new DataSourceSetDTO();
		// The main data source name must equal the name given to dataSourceDTO below, or the popup
		// would not find its data source.
		dataSourceSetDTO.setMainDatasource("allActionName");
		List<DataSourceDTO> dataSourceList = Lists.newArrayList();
		DataSourceDTO dataSourceDTO = new DataSourceDTO();
		dataSourceDTO.setActionId("afc.reportModel.get");
		dataSourceDTO.setName("allActionName");
		dataSourceDTO.setType("AFC");
		QueryAction queryAction = new QueryAction();
		queryAction.setActionId("afc.reportModel.get");
		queryAction.setCategory("AFC");
		queryAction.setTitle(messageUtils.getMessage(REPORT_EXCEL_SELECT_MODEL));
		// One service id object is shared by the query action and the submit action, so both run
		// against the same host account and tenant.
		ActionServiceId serviceId = new ActionServiceId();
		serviceId.setHostAcct("athena");
		serviceId.setTenant_id(user.getTenantId());
		dataSourceDTO.setDataKeys(Lists.newArrayList(REPORT_CODE));
		OpenWindowDefineButtonDTO openWindowDefineButtonDTO = new OpenWindowDefineButtonDTO();
		openWindowDefineButtonDTO.setTitle(messageUtils.getMessage("afc.config.submit"));
		openWindowDefineButtonDTO.setId("confirm");
		SubmitAction submitAction = new SubmitAction();
		submitAction.setServiceId(serviceId);
		submitAction.setTrackCode("SUBMIT");
		submitAction.setCategory("UI");
		submitAction.setId("confirm");
		submitAction.setTitle(messageUtils.getMessage("afc.config.submit"));
		// Each back-fill pairs a target key with a script evaluated on the chosen row; for
		// example, choosing a row with reportCode "R01" and reportName "Sales" sets reportCode to
		// "R01" and reportModelName to "Sales".
		List<Object> backFills = Lists.newArrayList();
		Map<String, String> modelCodeMap = Maps.newHashMap();
		modelCodeMap.put("key", REPORT_CODE);
		modelCodeMap.put("valueScript", "selectedObject['reportCode']");
		Map<String, String> modelNameMap = Maps.newHashMap();
		modelNameMap.put("key", "reportModelName");
		modelNameMap.put("valueScript", "selectedObject['reportName']");
		backFills.add(modelCodeMap);
		backFills.add(modelNameMap);
		submitAction.setBackFills(backFills);
		openWindowDefineButtonDTO.setActions(Lists.newArrayList(submitAction));
		// The data source set and action are attached by reference here, and their contents are
		// filled in further down before the operation is returned.
		pageDefine.setDataSourceSet(dataSourceSetDTO);
		reportModelOpen.setAllAction(pageDefine);
		reportModelOpen.setButtons(Lists.newArrayList(openWindowDefineButtonDTO));
		queryAction.setServiceId(serviceId);
		dataSourceDTO.setAction(queryAction);
		dataSourceList.add(dataSourceDTO);
		dataSourceSetDTO.setDataSourceList(Lists.newArrayList(dataSourceDTO));
		reportModelDTO.setOpenWindowDefine(reportModelOpen);
		return reportModelDTO;
	}

	// 构建校验规则
	private List<Map<String, Object>> buildRules(ShowMetadata showMetadata, List<Map<String, Object>> pageData) {
		List<Map<String, Object>> rules = Lists.newArrayList();
		showMetadata.getShowFields().get(0).getSubFields().forEach(metadata -> {
			// 报表编码，报表名称，所属模板需要校验必填
			if (metadata.getName().matches("excelCode|excelName|reportCode")) {
				Map<String, Object> ruleMap = Maps.newHashMap();
				ruleMap.put("path", metadata.getPath());
				ruleMap.put("schema", metadata.getName());
				ruleMap.put("key", "required");
				// The condition is the string "true", so the rule always applies within the EDIT
				// scope.
				ruleMap.put("condition", "true");
				ruleMap.put("errorMessage", messageUtils.getMessage("afc.config.checkValue"));
				ruleMap.put("scope", "EDIT");
				rules.add(ruleMap);
			}
			// 未传入页面数据，即新增，进行默认值设置
			if (CollectionUtils.isEmpty(pageData) && metadata.getName().matches(REPORT_EXCEL_NODE_ID)) {
				Map<String, Object> triggerMap = Maps.newHashMap();
				// Trigger fires at the "default" point and synchronously; the rule holds no value
				// of its own.
				triggerMap.put("condition", -1);
				triggerMap.put("point", "default");
				triggerMap.put("type", "sync");
				Map<String, Object> ruleMap = Maps.newHashMap();
				ruleMap.put("path", metadata.getPath());
				ruleMap.put("schema", metadata.getName());
				ruleMap.put("key", "defaultValue");
				ruleMap.put("condition", "true");
				ruleMap.put("scope", "EDIT");
				ruleMap.put("trigger", triggerMap);
				rules.add(ruleMap);
			}
		});
		return rules;
	}

	/**
	 * Plain factory that copies each argument onto a new field; every caller in this class passes
	 * false for isBusiness.
	 */
	private MetadataField mockMetadataField(String dataType, String name, boolean isBusiness, String path, boolean canEdit, String description) {
		MetadataField metadataField = new MetadataField();
		metadataField.setDataType(dataType);
		metadataField.setName(name);
		metadataField.setBusinessKey(isBusiness);
		metadataField.setPath(path);
		metadataField.setCanEdit(canEdit);
		metadataField.setDescription(description);
		return metadataField;
	}

	// 构建pageData
	private Map<String, Object> buildPageData(List<Map<String, Object>> pageData, ShowMetadata showMetadata) {
		Map<String, Object> pageMap = Maps.newHashMap();
		// 若获取执行结果集为空，则返回一个空pageData
		if (CollectionUtils.isEmpty(pageData)) {
			// A new entry gets an empty map, with no "allInfo" key at all.
			return pageMap;
		}
		Map<String, Object> pageInfoMap = Maps.newHashMap();
		// Keys come from the show metadata, so reportModelName, present only in the API metadata,
		// is never copied from the rows.
		List<String> keyList =
				showMetadata.getShowFields().get(0).getSubFields().stream().map(MetadataField::getName).collect(Collectors.toList());
		pageData.stream().forEach(dataMap -> {
			keyList.forEach(key ->
				pageInfoMap.put(key, MapUtils.getObject(dataMap, key))
			);
		});
		// Stored under the root field's name, "allInfo", matching the name the layout component
		// was built from.
		pageMap.put(showMetadata.getShowFields().get(0).getName(), pageInfoMap);
		return pageMap;
	}

}
