/*
 * Builds the performer view of a mechanism-approval page. The layout is a list of map components,
 * and each component's data is stored in pageData under its schema key. Components are added in
 * this order: title, description, mechanism title, mechanism description label, old/new formula
 * comparison, the "明细" table title, a query button, the layout generated by tag, and a remark
 * group. Before that page is generated, the page definition's data sources are cut down to
 * "supplier". The generated page's layout, rules, style and pageData are then merged into this
 * form.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.component.domain.QueryButtonComponent;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResult;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.domain.TaskData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.stereotype.Service;

/**
 * 机制审批 执行人视图 模板类
 */
@Service
public class MechanismApprovalPerformerImpl extends CommonStandardPerformerGeneralPageTemplate {

	@Override
	public String supportKey() {
		return "webplatform-mechanism-approval-performer";
	}

	@Override
	protected void BuildLayout(ExecuteContext executeContext, QueryResultSet queryResultSet, TaskPageDefine pageDefine, List<TaskPageDefine> pageDefines, DynamicForm dynamicForm) {
		Map<String, Object> pageData = dynamicForm.getPageData();
		// The task data stored under "uiBot__activity" must be present, because the title and
		// description read its fields directly.
		TaskData taskData = (TaskData) pageData.get("uiBot__activity");
		// The list is raw so it can hold both map components and a QueryButtonComponent. It is
		// attached to the form first and filled afterwards.
		List layout = new ArrayList<>();
		dynamicForm.setLayout(layout);

		//设置标题
		setPageTitle(layout, pageData, taskData);
		//设置描述
		setPageDescription(layout, pageData, taskData);
		//流程节点
		createFlow();
		pageData.put("uiBot__activity", taskData);
		//设置机制调整标题
		setPageMechanismTitle(layout, pageData, pageDefine);
		//设置机制说明
		setPageLabel("mechanismDesc", pageDefine.getDescription(), layout, pageData);
		//设置机制公式
		setPageMechanismFormula(layout, pageData, executeContext, pageDefine,queryResultSet);

		//设置小表头
		setPageLabel("tableTitle", "明细", layout, pageData);
		//设置完成属性和提交动作
		dynamicForm.setFinished(pageDefine.getFinished());
		dynamicForm.setFinishedTitle(pageDefine.getFinishedTitle());
		dynamicForm.setActions(pageDefine.getSubmitActions());

		//只保留supplier数据源
		if(pageDefine != null){
			// Walking backwards keeps removal by index from shifting entries not yet visited. For
			// example, [a, supplier, b] removes b at index 2, then a at index 0, leaving
			// [supplier]. This changes the page definition itself, and that trimmed definition is
			// what createPage receives.
			for (int i = pageDefine.getDataSourceSet().getDataSourceList().size() - 1; i >= 0; i--) {
				if (!Objects.equals(pageDefine.getDataSourceSet().getDataSourceList().get(i).getName(), "supplier")) {
					pageDefine.getDataSourceSet().getDataSourceList().remove(i);
				}
			}
			//查询按钮
			QueryButtonComponent queryButtonComponent = createQueryButton(queryResultSet,pageDefines);
			// The button is built from the full list of page definitions. It is placed ahead of
			// the layout generated by tag.
			layout.add(queryButtonComponent);

			// 按标签生成页面
			DynamicForm dynamicFormByTag = getPageBuilder().createPage(executeContext, queryResultSet,pageDefine);
			if(null != dynamicFormByTag ) {

				if (null != dynamicFormByTag.getLayout() && 0 < dynamicFormByTag.getLayout().size()) {
					//将生成页面的视图增加到主视图
					dynamicForm.getLayout().addAll(dynamicFormByTag.getLayout());
				}
				//将生成页面的规则增加到主规则
				if (CollectionUtils.isNotEmpty(dynamicFormByTag.getRules())) {
					// Rules and style are merged into the form's existing collections, which must
					// be non-null. Only pageData is created when missing.
					dynamicForm.getRules().addAll(dynamicFormByTag.getRules());
				}
				//将生成页面的样式增加到主样式
				if (MapUtils.isNotEmpty(dynamicFormByTag.getStyle())) {
					dynamicForm.getStyle().putAll(dynamicFormByTag.getStyle());
				}
				//将生成页面的PageData增加到主PageData
				if (MapUtils.isNotEmpty(dynamicFormByTag.getPageData())) {
					if (null == dynamicForm.getPageData()) {
						dynamicForm.setPageData(new HashMap<>());
					}
					// putAll overwrites keys already set on this form, such as "title", whenever
					// the generated page uses the same key.
					dynamicForm.getPageData().putAll(dynamicFormByTag.getPageData());
				}
			}
		}

		//设置备注
		setPageRemark(layout, pageData);

	}

	/**
	 * Builds a FLOW component bound to the task data under "uiBot__activity", with a fresh random
	 * id on each call.
	 */
	private AbstractComponent createFlow() {
		CommonComponent flow = new CommonComponent();
		flow.setId(UUID.randomUUID().toString());
		flow.setType("FLOW");
		flow.setSchema("uiBot__activity");
		return flow;
	}

	/**
	 * The outer map is added to the layout before its nested groups are attached; this works
	 * because the layout holds the same map object. The nesting is FORMGROUP "mechanismFormula",
	 * then FORMGROUP "newFormula", then a TEXTAREA "remark" titled 备注.
	 */
	private void setPageRemark(List<Object> layout, Map<String, Object> pageData) {
		Map<String, Object> component = new HashMap<>();
		component.put("id", UUID.randomUUID().toString());
		component.put("type", "FORMGROUP");
		component.put("schema", "mechanismFormula");
		layout.add(component);
		Map<String, Object> subComponent = new HashMap<>();
		subComponent.put("id", UUID.randomUUID().toString());
		subComponent.put("type", "FORMGROUP");
		subComponent.put("schema", "newFormula");
		List list = new ArrayList<>();
		list.add(subComponent);
		component.put("group", list);
		Map<String, Object> remarkComponent = new HashMap<>();
		remarkComponent.put("type", "TEXTAREA");
		remarkComponent.put("schema", "remark");
		remarkComponent.put("id", UUID.randomUUID().toString());
		remarkComponent.put("title", "备注");
		list = new ArrayList<>();
		list.add(remarkComponent);
		subComponent.put("group", list);
	}

	/**
	 * The operations are the page definition's own objects, and each is stamped in place with the
	 * execution context's relation tag before being attached.
	 */
	private void setPageMechanismFormula(List<Object> layout, Map<String, Object> pageData, ExecuteContext executeContext, PageDefine pageDefine, QueryResultSet queryResultSet) {
		Map<String, Object> component = new HashMap<>();
		component.put("type", "MECHANISM_ADJUSTMENT_FORMULA_COMPARSION");
		component.put("schema", "mechanismFormula");
		component.put("id", UUID.randomUUID().toString());
		component.put("editable", false);
		List<OperationDTO> operations = pageDefine.getOperations();
		if(CollectionUtils.isNotEmpty(operations)){
			for (OperationDTO oper : operations) {
				oper.setRelationTag(executeContext.getRelationTag());
			}
		}

		component.put("operations", operations);
		layout.add(component);

		Map<String, Object> componentData = new HashMap<>();
		pageData.put("mechanismFormula", componentData);
		componentData.put("description", pageDefine.getSubDescription());
		// 新旧公式版本比较
		QueryResult oldFormulaData = queryResultSet.get("oldFormulaData");
		QueryResult newFormulaData = queryResultSet.get("newFormulaData");
		// oldFormula and newFormula each hold only the first row. Either key is left out when its
		// data set is missing or empty, so the component may receive one, both or neither.
		if (oldFormulaData != null && oldFormulaData.size() > 0) {
			componentData.put("oldFormula", oldFormulaData.getData().get(0));
		}
		if (newFormulaData != null && newFormulaData.size() > 0) {
			componentData.put("newFormula", newFormulaData.getData().get(0));
		}
	}

	/**
	 * Adds the title component; its data carries the task's end time, name, remaining time and
	 * overdue date.
	 */
	private void setPageTitle(List<Object> layout, Map<String, Object> pageData, TaskData taskData) {
		addLayoutComponent(layout, "ACTIVITY_TITLE","title");
		Map<String, Object> componentData = new HashMap<>();
		componentData.put("endTime", taskData.getTaskEndTime());
		componentData.put("name", taskData.getName());
		componentData.put("remainTime",taskData.getRemainTime());
		componentData.put("overdueDate",taskData.getOverdueDate());
		pageData.put("title",componentData);

	}

	private void setPageDescription(List<Object> layout, Map<String, Object> pageData, TaskData taskData) {
		addLayoutComponent(layout, "ACTIVITY_DESCRIPTION","description");
		Map<String, Object> componentData = new HashMap<>();
		componentData.put("taskDueDate",taskData.getTaskDueDate());
		pageData.put("description",componentData);
	}

	private void setPageMechanismTitle(List<Object> layout, Map<String, Object> pageData,PageDefine pageDefine) {
		addLayoutComponent(layout,"MECHANISM_ADJUSTMENT_TITLE","mechanismTitle");
		Map<String, Object> componentData = new HashMap<>();
		componentData.put("title",pageDefine.getTitle());
		componentData.put("subTitle",pageDefine.getSubTitle());
		pageData.put("mechanismTitle",componentData);
	}

	/**
	 * The label component and its text are linked only by sharing labelSchema as both the schema
	 * and the pageData key.
	 */
	private  void setPageLabel(String labelSchema,String labelValue,List<Object> layout, Map<String, Object> pageData){
		addLayoutComponent(layout,"LABEL",labelSchema);
		pageData.put(labelSchema,labelValue);
	}

	/**
	 * Every component gets a random UUID, so ids differ on each page build.
	 */
	private void addLayoutComponent(List<Object> layout, String type,String schema){
		Map<String, Object> component = new HashMap<>();
		component.put("type", type);
		component.put("schema",schema);
		component.put("id", UUID.randomUUID().toString());
		layout.add(component);
	}

}
