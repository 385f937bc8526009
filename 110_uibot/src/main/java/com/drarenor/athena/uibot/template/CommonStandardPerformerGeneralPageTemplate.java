/*
 * Builds the performer (to-do) task page from a TaskPageDefine by filling in the steps of
 * GeneralPageTemplate. BuildPageInfo copies the finished state. BuildDataSource runs the base
 * query and then stores the activity's TaskData under uiBot__activity. BuildLayout assembles the
 * header components, an optional tab button and the components the page builder makes from tags.
 * Every header component binds to schema uiBot__activity, so each one displays the TaskData that
 * BuildDataSource stored. The page builder's own page data, rules and style are then merged into
 * the same DynamicForm.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.component.domain.QueryButtonComponent;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResult;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.domain.TaskData;
import com.drarenor.athena.uibot.support.atmc.domain.BacklogData;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 执行者(待办)页面模板: 页头(环节名称、签核进度、环节描述) + 标签生成的页面主体
 */
@Service
public class CommonStandardPerformerGeneralPageTemplate extends GeneralPageTemplate<TaskPageDefine> {

    @Override
    public String supportKey() {
        return "webplatform-common-performer";
    }

    @Override
    protected void BuildPageInfo(ExecuteContext executeContext, TaskPageDefine pageDefine, DynamicForm dynamicForm) {
        // Only the finished flag and its title come from the page definition here.
        dynamicForm.setFinished(pageDefine.getFinished());
        dynamicForm.setFinishedTitle(pageDefine.getFinishedTitle());
    }

    @Override
    protected QueryResultSet BuildDataSource(ExecuteContext executeContext, TaskPageDefine pageDefine, DynamicForm dynamicForm) {
        // The base query result is returned unchanged; this override only adds the activity entry
        // to the form's page data afterwards.
        QueryResultSet queryResultSet = super.BuildDataSource(executeContext, pageDefine, dynamicForm);
        Map<String, Object> pageData = dynamicForm.getPageData();
        // Passing null makes createTaskData use the task's first backlog, if there is one.
        pageData.put("uiBot__activity", createTaskData(executeContext, pageDefine, null));
        return queryResultSet;
    }

    /**
     * 环节信息: 名称、描述与任务/待办的基本资料，backlogData 为空时取第一笔待办
     */
    protected TaskData createTaskData(ExecuteContext executeContext, TaskPageDefine pageDefine, BacklogData backlogData) {
        // The name comes from the execute context's activity name, while title and descriptions
        // come from the page definition. The task and backlog fields stay unset when the context
        // has no TaskWithBacklogData and no backlog is passed.
        TaskData taskData = new TaskData();
        taskData.setName(executeContext.getTmActivityName());
        taskData.setTitle(pageDefine.getTitle());
        taskData.setDescription(pageDefine.getDescription());
        taskData.setSubDescription(pageDefine.getSubDescription());
        TaskWithBacklogData taskWithBacklogData = executeContext.getTaskWithBacklogData();
        if (taskWithBacklogData != null) {
            taskData.setTaskName(taskWithBacklogData.getTmActivityName());
            taskData.setSteps(taskWithBacklogData.getSteps());
            taskData.setApprovalState(taskWithBacklogData.getApprovalState());
            taskData.setProcessSerialNumber(taskWithBacklogData.getProcessSerialNumber());
            // A backlog passed in always wins. With none and backlogs [b1, b2], the id, times,
            // read count and sign reason come from b1; a null or empty list leaves them unset.
            if (backlogData == null && CollectionUtils.isNotEmpty(taskWithBacklogData.getBacklog())) {
                backlogData = taskWithBacklogData.getBacklog().get(0);
            }
        }
        if (backlogData != null) {
            taskData.setId(backlogData.getBacklogId());
            taskData.setEndTime(backlogData.getEndTime());
            taskData.setRemainTime(backlogData.getRemainTime());
            taskData.setOverdueDate(backlogData.getOverdueDate());
            taskData.setReadCount(backlogData.getReadCount());
            taskData.setBpmSignReason(backlogData.getBpmSignReason());
        }
        return taskData;
    }

    @Override
    protected void BuildLayout(ExecuteContext executeContext, QueryResultSet queryResultSet, TaskPageDefine pageDefine, List<TaskPageDefine> pageDefines, DynamicForm dynamicForm) {
        List<AbstractComponent> components = new ArrayList<>();
        createHeader(executeContext, pageDefine, components);
        // The tab button appears when there is at least one page definition and the category is
        // not REPLY; a null category still shows it.
        if (CollectionUtils.isNotEmpty(pageDefines) && !"REPLY".equals(executeContext.getCategory())) {
            QueryButtonComponent queryButtonComponent = createQueryButton(queryResultSet, pageDefines);
            queryButtonComponent.setSupportShowInMaxedWindow(true);
            components.add(queryButtonComponent);
        }
        // The tag-built page is a separate DynamicForm, and its layout is appended after the
        // header and tab button, so those always come first.
        DynamicForm dynamicFormByTag = getPageBuilder().createPage(executeContext, queryResultSet, pageDefine);
        // If the builder's layout is null, the page holds only the header and the tab button.
        if (dynamicFormByTag.getLayout() != null) {
            components.addAll(dynamicFormByTag.getLayout());
        }
        // Replaces whatever layout the form already had with the assembled list.
        dynamicForm.setLayout(components);
        // putAll lets the builder's page data overwrite keys already present, uiBot__activity
        // included if the builder supplies it; rules are appended, and style keys are overwritten
        // the same way.
        dynamicForm.getPageData().putAll(dynamicFormByTag.getPageData());
        dynamicForm.getRules().addAll(dynamicFormByTag.getRules());
        dynamicForm.getStyle().putAll(dynamicFormByTag.getStyle());
    }

    /**
     * Order on the page is title, then the sign-off link on task-detail only, then the description
     * area, which is added whatever the description holds.
     */
    protected void createHeader(ExecuteContext executeContext, TaskPageDefine pageDefine, List<AbstractComponent> components) {
        components.add(this.createHeadArea());
        this.createSignOffProgress(executeContext, components);
        components.add(this.createDescriptionArea());
    }

    protected CommonComponent createHeadArea() {
        CommonComponent commonComponent = new CommonComponent();
        // Each build gets a fresh random id, so component ids differ between renders of the same
        // page.
        commonComponent.setId(UUID.randomUUID().toString());
        commonComponent.setType("ACTIVITY_TITLE");
        commonComponent.setSchema("uiBot__activity");
        return commonComponent;
    }

    protected CommonComponent createDescriptionArea() {
        CommonComponent commonComponent = new CommonComponent();
        commonComponent.setId(UUID.randomUUID().toString());
        commonComponent.setType("ACTIVITY_DESCRIPTION");
        commonComponent.setSchema("uiBot__activity");
        return commonComponent;
    }

    /**
     * 环节描述，无描述时不显示
     */
    protected AbstractComponent createActivityDescriptionComponent(ExecuteContext executeContext, TaskPageDefine pageDefine) {
        // Blank covers null, empty and whitespace-only descriptions, and in that case the caller
        // gets null instead of a component.
        if (StringUtils.isBlank(pageDefine.getDescription())) {
            return null;
        }
        CommonComponent commonComponent = new CommonComponent();
        commonComponent.setId(UUID.randomUUID().toString());
        commonComponent.setType("ACTIVITY_DESCRIPTION");
        commonComponent.setSchema("uiBot__activity");
        return commonComponent;
    }

    /**
     * 页签按钮: 每个数据状态一个，行数取查询结果的笔数
     */
    protected QueryButtonComponent createQueryButton(QueryResultSet queryResultSet, List<TaskPageDefine> pageDefines) {
        // Each definition becomes one tab, and its rowSize is written into the definition itself,
        // so the objects passed in are changed.
        QueryButtonComponent queryButtonComponent = new QueryButtonComponent();
        queryButtonComponent.setId(UUID.randomUUID().toString());
        queryButtonComponent.setType("CONTENT_QUERY_BUTTON");
        for (TaskPageDefine pageDefine : pageDefines) {
            // A definition whose main data source is orders, with a result of 3 rows, gets rowSize
            // 3; a missing data source set, main data source name, result set or result gives 0.
            String dataSourceName = pageDefine.getDataSourceSet() == null ? null : pageDefine.getDataSourceSet().getMainDatasource();
            QueryResult queryResult = queryResultSet == null || dataSourceName == null ? null : queryResultSet.get(dataSourceName);
            pageDefine.setRowSize(queryResult == null ? 0 : queryResult.size());
        }
        queryButtonComponent.setQueryButtons(pageDefines);
        return queryButtonComponent;
    }

    protected CommonComponent createContentTitle() {
        CommonComponent commonComponent = new CommonComponent();
        commonComponent.setId(UUID.randomUUID().toString());
        commonComponent.setType("CONTENT_TITLE");
        // Content title and subtitle bind to schema uiBot__content rather than uiBot__activity.
        commonComponent.setSchema("uiBot__content");
        return commonComponent;
    }

    protected CommonComponent createContentSubtitle() {
        CommonComponent commonComponent = new CommonComponent();
        commonComponent.setId(UUID.randomUUID().toString());
        commonComponent.setType("CONTENT_SUBTITLE");
        commonComponent.setSchema("uiBot__content");
        return commonComponent;
    }

    /**
     * 任务详情页显示签核进度连结
     */
    protected void createSignOffProgress(ExecuteContext executeContext, List<AbstractComponent> components) {
        // The link appears only when a context exists and its page code is task-detail; other
        // pages get no component at all.
        if (executeContext == null || !"task-detail".equals(executeContext.getPageCode())) {
            return;
        }
        CommonComponent commonComponent = new CommonComponent();
        commonComponent.setId(UUID.randomUUID().toString());
        commonComponent.setType("SIGN_OFF_PROGRESS_LINK");
        commonComponent.setSchema("uiBot__activity");
        components.add(commonComponent);
    }
}
