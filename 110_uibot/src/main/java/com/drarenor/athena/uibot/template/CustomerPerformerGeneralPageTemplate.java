/*
 * Builds the task page for custom performer forms on top of the standard performer template.
 * BuildDataSource reuses the parent's query and seeds page data with an empty customData list and
 * the page define's parameters. BuildLayout stacks a head area, sign-off progress, an optional
 * activity description and query button, and then a CustomizeContainerComponent bound to the
 * customData schema. BuildActions walks the submit actions; for workflow reexecute or reapprove
 * actions it fills extendedFields with the data needed to reopen the task, and it recurses into
 * attached actions.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.builder.BuilderUtils;
import com.drarenor.athena.uibot.builder.CustomPatternBuilder;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CustomizeContainerComponent;
import com.drarenor.athena.uibot.component.domain.QueryButtonComponent;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.service.TaskPageService;
import com.drarenor.athena.uibot.support.atmc.domain.BacklogData;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class CustomerPerformerGeneralPageTemplate extends CommonStandardPerformerGeneralPageTemplate {
    @Autowired
    private TaskPageService taskPageService;

    @Override
    public String supportKey() {
        // Yields "webplatform-custom-performer" as this template's key.
        return new StringBuilder().append("webplatform-").append("CUSTOM".toLowerCase()).append("-").append("performer").toString();
    }

    @Override
    protected QueryResultSet BuildDataSource(ExecuteContext executeContext, TaskPageDefine pageDefine, DynamicForm dynamicForm) {
        final QueryResultSet queryResultSet = super.BuildDataSource(executeContext, pageDefine, dynamicForm);

        // 初始化自定义数据(客户客制表单真实数据)
        Map pageData = new HashMap();
        // customData starts as an empty list; the container created in BuildLayout is bound to
        // this schema name.
        pageData.put("customData", new ArrayList());
        // 初始化参数信息
        pageData.put("parameterData", pageDefine.getParameter());
        // When page data already exists, these two keys are merged in with putAll, which
        // overwrites any existing customData or parameterData but keeps the other keys.
        if (dynamicForm.getPageData() == null) {
            dynamicForm.setPageData(pageData);
        } else {
            dynamicForm.getPageData().putAll(pageData);
        }

        return queryResultSet;
    }

    @Override
    protected void BuildLayout(final ExecuteContext executeContext, final QueryResultSet queryResultSet, final TaskPageDefine pageDefine, final List<TaskPageDefine> pageDefines, final DynamicForm dynamicForm) {

        List<AbstractComponent> layout = new ArrayList();
        layout.add(createHeadArea());
        super.createSignOffProgress(executeContext, layout);

        // The activity description is added only on the task-detail page and only when the
        // category is not APPROVAL; a null component adds nothing.
        if(executeContext != null
                && "task-detail".equals(executeContext.getPageCode()) && executeContext != null
                && !"APPROVAL".equals(executeContext.getCategory())){
            AbstractComponent abstractComponent = createActivityDescriptionComponent(executeContext, pageDefine);
            if (abstractComponent != null){
                layout.add(abstractComponent);
            }
        }
        // The query button is added only when there is at least one page define, and it may show
        // in the maximized window.
        if (CollectionUtils.isNotEmpty(pageDefines)) {
            QueryButtonComponent queryButtonComponent = createQueryButton(queryResultSet, pageDefines);
            layout.add(queryButtonComponent);
            queryButtonComponent.setSupportShowInMaxedWindow(true);

            // This uses the same page and category check, plus a non-empty main result, and
            // exposes the first data row as uiBot__APPROVAL_DESCRIPTION. Page data must be
            // non-null here; BuildDataSource in this class creates it when absent.
            if (executeContext != null
                    && "task-detail".equals(executeContext.getPageCode()) && executeContext != null
                    && !"APPROVAL".equals(executeContext.getCategory())
                    && queryResultSet != null
                    && queryResultSet.getMainQueryResult() != null
                    && queryResultSet.getMainQueryResult().getData() != null
                    && queryResultSet.getMainQueryResult().getData().size() > 0) {
                Map<String, Object> pageData = new HashMap<>();
                pageData.put("uiBot__APPROVAL_DESCRIPTION", queryResultSet.getMainQueryResult().getData().get(0));
                dynamicForm.getPageData().putAll(pageData);
            }
        }

        // 创建容器面板
        CustomizeContainerComponent customizeContainerComponent = new CustomizeContainerComponent();
        customizeContainerComponent.setId(UUID.randomUUID().toString());
        customizeContainerComponent.setSchema("customData");
        customizeContainerComponent.setStateCode(pageDefine.getDataStateCode());
        // CustomPatternBuilder decides the component type from the context and the page define.
        customizeContainerComponent.setType(CustomPatternBuilder.genComponentType(executeContext, pageDefine));
        // 操作按钮
        customizeContainerComponent.setActions(pageDefine.getSubmitActions());
        // 节点审批通过提示框展示状态
        customizeContainerComponent.setFinished(pageDefine.getFinished());
        customizeContainerComponent.setFinishedTitle(pageDefine.getFinishedTitle());
        // 支持最大化窗口展示
        customizeContainerComponent.setSupportShowInMaxedWindow(true);
        // 还原原视图
        if (executeContext.getNeedOriginalLayout() != null && executeContext.getNeedOriginalLayout()){
            ExecuteContext newExecuteContext = executeContext.clone();
            newExecuteContext.setPattern("Business");
            DynamicForm dynamicForm1 = taskPageService.createPageWithData(newExecuteContext, pageDefine, queryResultSet);
            customizeContainerComponent.setOriginalLayout(dynamicForm1);
            // 原视图的页面数据设空值
            dynamicForm1.setPageData(null);
        }
        layout.add(customizeContainerComponent);

        dynamicForm.setLayout(layout);
        // 注入底部操作按钮
        dynamicForm.setActions(pageDefine.getSubmitActions());
        // 注入变量
        BuilderUtils.BuildVariables(dynamicForm);
        // Hidden submit actions are removed from both the form and the page define; BuildActions
        // here handles that null by skipping its loop.
        if (pageDefine.getShowSubmitActions() == false) {
            dynamicForm.setActions(null);
            pageDefine.setSubmitActions(null);
        }

        //将申请自定义的附属业务单信息放到动态表单对象中。
        Map<String, Object> mechnismConfig = pageDefine.getMechnismConfig();
        // Without a mechanism config, any config already on dynamicForm stays as it was.
        if (mechnismConfig == null) return;
        dynamicForm.setMechnismConfig(mechnismConfig);
    }

    @Override
    protected void BuildActions(final ExecuteContext executeContext, TaskPageDefine pageDefine, DynamicForm dynamicForm) {
        // The list is annotated in place and then handed to the form as is, so a null list gives
        // the form null actions.
        List<SubmitAction> actions = pageDefine.getSubmitActions();
        if (CollectionUtils.isNotEmpty(actions)) {
            for (SubmitAction action : actions) {
                setExtendedFieldsForAction(executeContext, action);
            }
        }
        dynamicForm.setActions(actions);
    }

    /**
     * 配置每个action中extendedFields字段，extendedFields主要是用于存放uibot自定义的信息
     */
    private void setExtendedFieldsForAction(final ExecuteContext executeContext, SubmitAction action) {
        // Only workflow actions whose service is reexecute or reapprove get extendedFields, and
        // any existing map is replaced rather than merged.
        if ("WF".equals(action.getCategory())
                && action.getServiceId() != null
                && ("reexecute".equals(action.getServiceId().getName())
                        || "reapprove".equals(action.getServiceId().getName()))) {
            TaskWithBacklogData taskData = executeContext.getTaskWithBacklogData();

            //更新操作按钮扩展信息
            Map<String, Object> extend = new HashMap<>();
            action.setExtendedFields(extend);
            //更新重开数据
            Map<String, Object> reExecuteData = new HashMap<>();
            extend.put("reexecuteData", reExecuteData);
            // Without task data, reexecuteData still carries tmActivityIds and locale, but no
            // processSerialNumber or workitemId.
            if (taskData != null) {
                reExecuteData.put("processSerialNumber", taskData.getProcessSerialNumber());
                if(CollectionUtils.isNotEmpty(taskData.getBacklog())) {
                    // Only the first backlog entry and its first work item are read; workitemId is
                    // written only if that item has the key.
                    BacklogData backlogData = taskData.getBacklog().get(0);
                    List<Map<String, Object>> workitemList = backlogData.getWorkitemList();
                    if(CollectionUtils.isNotEmpty(workitemList)){
                        Map<String, Object> workitem = workitemList.get(0);
                        if (workitem.containsKey("workitemId")) {
                            reExecuteData.put("workitemId", workitem.get("workitemId"));
                        }
                    }
                }
            }
            reExecuteData.put("tmActivityIds", action.getStartApproveActivity());
            reExecuteData.put("locale", LocaleContextHolder.getLocale());
            // For reexecute only, the first start-approve activity becomes taskId in the existing
            // paras; e.g. activities ["A1","A2"] give taskId "A1".
            if ("reexecute".equals(action.getServiceId().getName()) && action.getParas() != null && !CollectionUtils.isEmpty(action.getStartApproveActivity())) {
                Map<String, Object> para = action.getParas();
                para.put("taskId", action.getStartApproveActivity().get(0));
            }
        }
        // Attached actions get the same treatment at any depth, whatever the parent's category.
        if (!CollectionUtils.isEmpty(action.getAttachActions())) {
            for (SubmitAction attachAction : action.getAttachActions()) {
                setExtendedFieldsForAction(executeContext, attachAction);
            }
        }
    }
}
