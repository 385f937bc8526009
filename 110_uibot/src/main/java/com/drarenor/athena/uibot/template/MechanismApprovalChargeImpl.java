/*
 * Builds the charge (responsible-person) view of a mechanism-approval page. The first result set
 * named "overdue_data" becomes the main data set. The layout is one array component built from the
 * page's first show field. Its first group prototype receives a countdown and an outer group. That
 * outer group holds labels for tagged formula variables from the first "newFormulaData" row,
 * followed by a nested group with a performer-name label.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.component.ArrayComponentImpl;
import com.drarenor.athena.uibot.component.CountDownComponentImpl;
import com.drarenor.athena.uibot.component.GroupComponentImpl;
import com.drarenor.athena.uibot.component.LabelTitleComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.ArrayComponent;
import com.drarenor.athena.uibot.component.domain.GroupComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResult;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.domain.ShowMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.tag.service.DefaultTagUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 机制审批 负责人视图 模板类
 */
@Service
public class MechanismApprovalChargeImpl extends CommonStandardChargeGeneralPageTemplate {

	@Autowired
	ArrayComponentImpl arrayComponentFactory;

	@Autowired
	CountDownComponentImpl countDownComponentFactory;

	@Autowired
	GroupComponentImpl groupComponentFactory;

	@Autowired
	LabelTitleComponentImpl labelTitleComponentFactory;

	/**
	 * Used only to look up the localized text for the performer-name label.
	 */
	@Autowired
	private MessageUtils messageUtils;

	@Override
	public String supportKey() {
		return "webplatform-mechanism-approval-charge";
	}

	@Override
	protected QueryResultSet BuildDataSource(ExecuteContext executeContext, TaskPageDefine pageDefine, DynamicForm dynamicForm) {
		// The parent's data set is kept as is; only the main result may change. If no result is
		// named "overdue_data", the main result stays whatever the parent set.
		QueryResultSet queryResultSet = super.BuildDataSource(executeContext, pageDefine, dynamicForm);
		if (queryResultSet != null && queryResultSet.getQueryResults() != null) {
			// 以第一个overdue_data数据集作为主数据集
			for (QueryResult queryResult : queryResultSet.getQueryResults()) {
				if (Objects.equals(queryResult.getDataSourceName(), "overdue_data")) {
					queryResultSet.setMainQueryResult(queryResult);
					// The break makes the first matching result win when several carry the same
					// name.
					break;
				}
			}
		}
		return queryResultSet;
	}

	@Override
	protected void BuildLayout(ExecuteContext executeContext, QueryResultSet queryResultSet,
	                           TaskPageDefine pageDefine,List<TaskPageDefine> pageDefines, DynamicForm dynamicForm) {
		List<AbstractComponent> layout = new ArrayList<>();

		BuildContext buildContext = new BuildContext();
		buildContext.setPageDefine(pageDefine);
		buildContext.setDynamicForm(dynamicForm);
		buildContext.setExecuteContext(executeContext);
		buildContext.setQueryResultSet(queryResultSet);

		ShowMetadata showMetadata = this.pageBuilder.createShowMetadata(executeContext, pageDefine);
		// Only the first show field becomes the array. The show fields must be non-empty, and the
		// factory must return an ArrayComponent, or the cast fails.
		ArrayComponent arrayComponent = (ArrayComponent)arrayComponentFactory.createComponent(showMetadata.getShowFields().get(0), null, buildContext);

		// 在第一个分组原型中添加倒计时组件
		MetadataField remainTimeField = new MetadataField();
		remainTimeField.setName("activity__remainTime");
		remainTimeField.setDescription("activity__remainTime");

		// The array needs at least one group prototype. The countdown is appended to whatever that
		// prototype already contains.
		arrayComponent.getGroupPrototype().get(0).getGroup().add(countDownComponentFactory.createComponent(remainTimeField, null, buildContext));

		// 创建GroupComponent
		GroupComponent outerGroup = (GroupComponent)groupComponentFactory.createComponent(null, null, buildContext);

		List<AbstractComponent> groupData = new ArrayList<>();

		// The variable now holds metadata built from formula variables. It is null when
		// "newFormulaData" is absent or has no rows, and then the outer group gets only the
		// performer group.
		showMetadata = this.createShowMetadata(queryResultSet);
		if (showMetadata != null) {
			// 分组下创建LabelTitleComponent
			for(MetadataField subField : showMetadata.getShowFields().get(0).getSubFields()){
				List<TagDefinition> tagDefinitions = subField.getTagDefinitions();
				// Each subfield's tag list must be non-null. Every tag with the middle-template
				// theme code adds one label, so a field carrying two such tags yields two labels.
				for (TagDefinition tagDefinition : tagDefinitions) {
					if(tagDefinition.getThemeMapTag()!=null && "TEMPLATE_CHARGE_APPROVAL_TEMPLATE_MIDDLE".equals(tagDefinition.getThemeMapTag().getCode())){
						AbstractComponent labelComponent = labelTitleComponentFactory.createComponent(subField, null, buildContext);
						groupData.add(labelComponent);
					}
				}
			}

		}


		//分组
		GroupComponent performerGroup = (GroupComponent)groupComponentFactory.createComponent(null, null, buildContext);

		//分组组件数据
		List<AbstractComponent> performerGroupData = new ArrayList<>();
		MetadataField metadataField = new MetadataField();
		metadataField.setName("activity__performerName");
		// The label text comes from the message key, so it follows the locale resolved by
		// messageUtils.
		metadataField.setDescription(messageUtils.getMessage("uibot.template.approval.performerName"));
		AbstractComponent performerNameComponent = labelTitleComponentFactory.createComponent(metadataField, null, buildContext);
		performerGroupData.add(performerNameComponent);

		performerGroup.setGroup(performerGroupData);
		// 将创建好的GroupComponent添加到外部Group的数据中
		groupData.add(performerGroup);

		outerGroup.setGroup(groupData);

		// The prototype ends up ordered as its original items, then the countdown, then the outer
		// group.
		arrayComponent.getGroupPrototype().get(0).getGroup().add(outerGroup);
		layout.add(arrayComponent);
		// Any earlier layout on the form is replaced by this single array component.
		dynamicForm.setLayout(layout);
	}

	/**
	 * Builds one head field "supplierMechanismApproval" whose subfields come from the
	 * "formulaVariables" list of the first newFormulaData row. It returns null if that data set is
	 * missing or empty. That first row must contain the list.
	 */
	private ShowMetadata createShowMetadata(QueryResultSet queryResultSet){
		QueryResult queryResult = queryResultSet.get("newFormulaData");
		if(queryResult == null){
			return null;
		}
		List<Map<String, Object>> newFormulaData = queryResult.getData();
		if(newFormulaData.size() == 0){
			return null;
		}
		Map<String, Object> newFormulaMap = newFormulaData.get(0);
		// 获取formulaVariables字段
		List<Map<String, Object>> variableList = (List<Map<String, Object>>) newFormulaMap.get("formulaVariables");

		ShowMetadata showMetadata = new ShowMetadata();
		List<MetadataField> headFields = new ArrayList<>();
		showMetadata.setShowFields(headFields);

		MetadataField metadataFieldHead = new MetadataField();
		metadataFieldHead.setName("supplierMechanismApproval");
		headFields.add(metadataFieldHead);
		List<MetadataField> showFields = new ArrayList<>();
		Map<String, Object> fieldValues = new HashMap<>();
		// Entries without "key" are skipped. Entries with a key must also carry "name" and
		// "value", since each is read through toString.
		for(Map<String, Object> sourceData : variableList){
			if(!sourceData.containsKey("key")){
				continue;
			}

			String code = sourceData.get("key").toString();
			String name = sourceData.get("name").toString();
			String value = sourceData.get("value").toString();

			MetadataField metadataField = new MetadataField();
			metadataField.setDescription(name);
			// For example, {key:"rate", name:"Rate", value:"5"} becomes a subfield named "rate"
			// with description "Rate". Its tags come from createTemplateMiddleTagDefinitions,
			// which decide whether BuildLayout shows it.
			metadataField.setName(code);

			metadataField.setTagDefinitions(DefaultTagUtils.createTemplateMiddleTagDefinitions());
			showFields.add(metadataField);
			fieldValues.put(code, value);
		}
		metadataFieldHead.setSubFields(showFields);
		return showMetadata;
	}

}
