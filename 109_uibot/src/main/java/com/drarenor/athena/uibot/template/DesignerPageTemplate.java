/*
 * Assembles a dynamic form for a task page from a designer-built page, and serves as the base
 * whose steps the designer performer classes override. createTaskPage runs layout, rules, style
 * and then actions in a fixed order, and finally copies the page define's data sources when they
 * are a Map. The layout step puts header components and, outside REPLY pages, a query button ahead
 * of the designer builder's layout. It also takes that builder's actions, rules, style and page
 * data, and page data always gains a uiBot__activity task data entry that header components use as
 * their schema.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.component.domain.QueryButtonComponent;
import com.drarenor.athena.uibot.designering.service.DesignerPageBuilder;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.DynamicLayout;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.domain.ShowMetadata;
import com.drarenor.athena.uibot.domain.TaskData;
import com.drarenor.athena.uibot.domain.TemplateContentData;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class DesignerPageTemplate implements TemplateService<TaskPageDefine> {

	private static final String SUPPORT_KEY = "designer-page-template";
	private static final String COMPONENT_TYPE = "ACTIVITY_TITLE";

	@Autowired
	DesignerPageBuilder designerPageBuilder;

	@Override
	public String supportKey() {
		return SUPPORT_KEY;
	}

	@Override
	public DynamicForm createTaskPage(ExecuteContext executeContext, TaskPageDefine mainAction, List<TaskPageDefine> pageDefines) {
		DynamicForm dynamicForm = new DynamicForm();
		dynamicForm.setExecuteContext(executeContext);
		dynamicForm.setPageData(new HashMap<>());
		QueryResultSet queryResultSet=null;
		BuildLayout(executeContext,queryResultSet, mainAction, pageDefines, dynamicForm);
		BuildRule(executeContext, mainAction, dynamicForm);
		BuildStyle(executeContext, dynamicForm);
		if(queryResultSet!=null && queryResultSet.getMainQueryResult()!=null && StringUtils.hasText(queryResultSet.getMainQueryResult().getDataSourceName())) {
			Map<String,Object> result=queryResultSet.getPageData();
			for (String key : result.keySet()) {
				if (!dynamicForm.getPageData().containsKey(key)) {
					dynamicForm.getPageData().put(key, result.get(key));
				}
			}
			dynamicForm.setPageDataIndex(queryResultSet.getPageDataIndex());
			dynamicForm.setPageDataKeys(queryResultSet.getPageDataKeys());
			dynamicForm.setPageCountSize(queryResultSet.getMainQueryResult().size());
		}else{
			//如果没有子表，标示页数量为0
			dynamicForm.setPageCountSize(0);
		}
		BuildActions(executeContext, mainAction,dynamicForm);
		// instanceof is false for null, so missing data sources leave the form's value untouched.
		if (mainAction.getDataSources() instanceof Map) {
			dynamicForm.setDataSources(mainAction.getDataSources());
		}
		return dynamicForm;
	}

	@Override
	public List<DynamicLayout> createTreePage(ExecuteContext executeContext, TaskPageDefine pageDefine) {
		return null;
	}

	protected void BuildLayout(ExecuteContext executeContext,QueryResultSet queryResultSet,TaskPageDefine pageDefine, List<TaskPageDefine> pageDefines, DynamicForm dynamicForm) {
		List<AbstractComponent> layout = new ArrayList<>();
		createHeader(executeContext, pageDefine, layout);
		// Checks the category on the page define's own execute context, not the parameter's, so
		// both must agree for a REPLY page to skip the query button.
		if (!"REPLY".equals(pageDefine.getExecuteContext().getCategory())) {
			QueryButtonComponent queryButtonComponent = createQueryButton(pageDefines);
			//兼容少数场景下，可以在移动端最大化显示
			queryButtonComponent.setSupportShowInMaxedWindow(true);
			layout.add(queryButtonComponent);
		}

		// Builder components follow the header and query button; the builder form's actions
		// replace the form's, while its rules and style are added to what the form already holds.
		DynamicForm dynamicFormByTag = designerPageBuilder.createPage(executeContext, queryResultSet,pageDefine);

		if (CollectionUtils.isNotEmpty(dynamicFormByTag.getLayout())) {
			layout.addAll(dynamicFormByTag.getLayout());
		}
		dynamicForm.setActions(dynamicFormByTag.getActions());
		dynamicForm.setLayout(layout);
		dynamicForm.getRules().addAll(dynamicFormByTag.getRules());
		dynamicForm.getStyle().putAll(dynamicFormByTag.getStyle());
		Map<String, Object> pageData = dynamicFormByTag.getPageData();
		// A null or empty builder map is swapped for a new one; otherwise the builder's own map is
		// filled in place and shared with this form.
		if(MapUtils.isEmpty(pageData)){
			pageData = new HashMap<>();
		}
		getPageData(pageDefine, pageData);
		dynamicForm.setPageData(pageData);
	}

	protected QueryResultSet BuildDataSource(ExecuteContext executeContext, TaskPageDefine pageDefine, DynamicForm dynamicForm){
		return null;
	}

    /**
     * Builds task data from the page define: its title serves as both name and title, and its
     * description as the description. The process create, start and end times all take the current
     * time, and endTime is also written as a yyyy-MM-dd HH:mm:ss string. The result goes under
     * uiBot__activity, replacing any value the builder put there.
     */
    private void getPageData(TaskPageDefine pageDefine,Map<String, Object> pageData){
        TemplateContentData templateContentData = new TemplateContentData();
        TaskData taskData = new TaskData();
        // 任务名称（标题）
        taskData.setName(pageDefine.getTitle());
        // 流程父任务创建时间
        taskData.setProcessCreateTime(LocalDateTime.now());
        // 任务起始时间/父任务起始时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        taskData.setTaskStartTime(LocalDateTime.now());
        // 任务结束时间
        taskData.setEndTime(sdf.format(new Date()));
        // 父任务结束时间
        taskData.setTaskEndTime(LocalDateTime.now());
        // 标题(流程描述标题)
        taskData.setTitle(pageDefine.getTitle());
        // 描述(流程描述内容)
        taskData.setDescription(pageDefine.getDescription());
        // 处理者信息,group对应的schema
        List<String> eocName = new ArrayList<>();
        eocName.add("leader公司-總公司");
        taskData.setEocName(eocName);

        // 将构造的值放入pageData里面
        pageData.put("uiBot__activity",taskData);

        // For REPLY pages whose data source set has a first query, an empty map is stored under
        // that query's name plus _HEAD; a query named order gives order_HEAD.
        if("REPLY".equals(pageDefine.getExecuteContext().getCategory())){
            if (pageDefine.getDataSourceSet() != null && pageDefine.getDataSourceSet().getFirstDataQuery() != null) {
                String dataSourceName = pageDefine.getDataSourceSet().getFirstDataQuery().getName();
                pageData.put(dataSourceName + "_HEAD", new HashMap<>());
                // 内容标题取页面副标题
				String contentTitle = pageDefine.getSubTitle();
                if (org.apache.commons.lang3.StringUtils.isNotBlank(contentTitle)) {
                    templateContentData.setTitle(contentTitle);
                    templateContentData.setSubTitle(contentTitle);
                }
            }
        } else {
            String contentTitle = taskData.getName();
            if (org.apache.commons.lang3.StringUtils.isNotBlank(contentTitle)) {
                templateContentData.setTitle(contentTitle);
                templateContentData.setSubTitle(contentTitle);
            }
        }
    }

	protected void BuildRule(ExecuteContext executeContext, TaskPageDefine pageDefine, DynamicForm dynamicForm) {

	}

	protected void BuildStyle(ExecuteContext executeContext, DynamicForm dynamicForm) {

	}

	protected void BuildActions(ExecuteContext executeContext, TaskPageDefine pageDefine, DynamicForm dynamicForm) {

	}

	protected void createHeader(ExecuteContext executeContext, TaskPageDefine pageDefine, List<AbstractComponent> layout) {
		layout.add(createHeadArea(executeContext));
		// Uses the parameter's category: REPLY pages get a reply title and a description area,
		// while others get only the activity title.
		if ("REPLY".equals(executeContext.getCategory())) {
			layout.add(createDescriptionArea());
		}
	}

	protected CommonComponent createHeadArea(ExecuteContext executeContext) {
		CommonComponent commonComponent = new CommonComponent();
		commonComponent.setId(UUID.randomUUID().toString());

		if ("REPLY".equals(executeContext.getCategory())) {
			commonComponent.setType("DELIVERY_REPLY_TITLE");
		} else {
			commonComponent.setType(COMPONENT_TYPE);
		}
		commonComponent.setSchema("uiBot__activity");
		return commonComponent;
	}

	/**
	 * No id is set here, unlike the other components built in this class.
	 */
	protected CommonComponent createDescriptionArea( ) {
		CommonComponent commonComponent = new CommonComponent();
		commonComponent.setType("DELIVERY_REPLY_DESCRIPTION");
		commonComponent.setSchema("uiBot__activity");
		return commonComponent;
	}

	protected QueryButtonComponent createQueryButton(List<TaskPageDefine> pageDefines) {
		QueryButtonComponent queryButtonComponent = new QueryButtonComponent();
		queryButtonComponent.setId(UUID.randomUUID().toString());
		queryButtonComponent.setType("CONTENT_QUERY_BUTTON");

		// Sets rowSize to 0 on every page define in the caller's list, then hands that same list
		// to the button, so the caller's objects change too.
		for (int i = 0; i < pageDefines.size(); i++) {
			TaskPageDefine pageDefine = pageDefines.get(i);
			pageDefine.setRowSize(0);
		}

		queryButtonComponent.setQueryButtons(pageDefines);
		return queryButtonComponent;
	}

	public ShowMetadata createShowMetadata(ExecuteContext executeContext, PageDefine pageDefine) {
		// Delegates to the designer page builder; the approval performer calls this and treats a
		// null result as no metadata.
		return designerPageBuilder.createShowMetadata(executeContext, pageDefine);
	}
}
