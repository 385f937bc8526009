/*
 * Builds task page definitions for the designer. It loads an activity from the designer service
 * without a task id, marks the context as designer mode and passes the activity to the inherited
 * createPageDefines. The overridden methods below fill in the TaskPageDefine: they copy page and
 * activity fields, hand submit, operation and data source work to the injected services, and add
 * default attachment configuration. When the context has no task-with-backlog list, data source
 * analysis first puts one synthetic entry on the context so the analysis service has a task to
 * read. The ExecuteContext is the state that every step reads and updates.
 */
package com.drarenor.athena.uibot.activity;

import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.activity.domain.TmAction;
import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.activity.domain.TmDataFilter;
import com.drarenor.athena.uibot.activity.domain.TmDataState;
import com.drarenor.athena.uibot.activity.domain.TmOperation;
import com.drarenor.athena.uibot.activity.domain.TmPage;
import com.drarenor.athena.uibot.activity.domain.TmQueryAction;
import com.drarenor.athena.uibot.activity.service.TaskDataSourceAnalysisService;
import com.drarenor.athena.uibot.activity.service.TmPageOperationService;
import com.drarenor.athena.uibot.activity.service.TmPageSubmitService;
import com.drarenor.athena.uibot.support.adp.AthenaDesignerService;
import com.drarenor.athena.uibot.support.atmc.domain.BacklogData;
import com.drarenor.athena.uibot.support.atmc.domain.ProjectData;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;
import com.drarenor.athena.uibot.util.AttachmentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Typed to TaskPageDefine, so createNewPageDefine has to return that type.
 */
@Service
public class DesignerTaskPageAnalyzer extends DesignerAbstractPageDefineAnalyzer<TaskPageDefine>{


    @Resource
    AthenaDesignerService athenaDesignerService;

    @Resource
    TmPageOperationService tmPageOperationService;

    @Resource
    TmPageSubmitService tmPageSubmitService;

    @Autowired
    TaskDataSourceAnalysisService taskDataSourceAnalysisService;



    /**
     * pic页面设计流程分析
     */
    public List<TaskPageDefine> analysis(ExecuteContext executeContext) {
        // Designer mode is set first, so each later step on this context sees it.
        executeContext.setIsDesigner(true);
        // The activity is looked up only by page code, activity id and locale; no task id is
        // needed.
        TmActivity tmActivity = athenaDesignerService.getActivityWithoutTaskId(executeContext.getPageCode(), executeContext.getTmActivityId(), executeContext.getLocale());
        // Activity data is merged into the context before any page definition is built from it.
        executeContext.appendTmActivityInfo(tmActivity);
        List<TaskPageDefine> pageDefines =  super.createPageDefines(executeContext, tmActivity);
        return pageDefines;
    }


    /**
     * newPic后页面的分析，传入的数据源不为空时覆盖活动的数据源
     *
     * @param executeContext
     * @param dataSources    tmActivity.getDataSources()
     */
    public List<TaskPageDefine> newPageAnalysis(ExecuteContext executeContext, Map<String, TmQueryAction> dataSources) {
        executeContext.setIsDesigner(true);

        TmActivity tmActivity = athenaDesignerService.getActivityWithoutTaskId(executeContext.getPageCode(), executeContext.getTmActivityId(), executeContext.getLocale());
        // A null or empty map keeps the activity's own data sources; a non-empty map replaces them
        // whole rather than merging.
        if (MapUtils.isNotEmpty(dataSources)) {
            // 使用传入的数据源
            tmActivity.setDataSources(dataSources);
        }
        // The replacement happens before this call, so both the context and createPageDefines
        // receive the new data sources.
        executeContext.appendTmActivityInfo(tmActivity);
        return super.createPageDefines(executeContext, tmActivity);
    }


    /**
     * pic页面分析
     * @param executeContext
     * @param pageDefine
     * @param tmActivity
     * @param tmPage
     */
    @Override
    public void analysisBaseInfo(ExecuteContext executeContext, TaskPageDefine pageDefine, TmActivity tmActivity, TmPage tmPage) {
        List<TaskWithBacklogData> taskWithBacklogDataList = executeContext.getTaskWithBacklogDataList();
        // Fields are copied only when the context holds at least one task-with-backlog entry; with
        // a null or empty list the page define keeps its defaults. The synthetic entry from
        // analysisDataSource also passes this check.
        if (taskWithBacklogDataList != null && taskWithBacklogDataList.size() != 0) {
            pageDefine.setPrePerformer(tmPage.getPrePerformer());
            pageDefine.setSubjectMatter(tmPage.getSubjectMatter());
            pageDefine.setSubjectMatterTargets(tmPage.getSubjectMatterTargets());
            pageDefine.setSubjectMatterProperties(tmPage.getSubjectMatterProperties());
            pageDefine.setRoleAttention(tmPage.getRoleAttention());
            pageDefine.setStartApproveActivityName(tmActivity.getStartApproveActivityName());
            pageDefine.setStartApproveActivity(tmActivity.getStartApproveActivity());
            // Activities run by the flow engine are tagged version 1.0, all others 2.0.
            pageDefine.setVersion(tmActivity.isFlowEngine() ? "1.0" :"2.0" );
            pageDefine.setDomain(tmPage.getDomain());
            pageDefine.setDataKeyProperties(tmPage.getDataKeyProperties());
            pageDefine.setSubjectExpect(tmPage.getSubjectExpect());
            pageDefine.setSubjectShortfall(tmPage.getSubjectShortfall());
        }
    }

    /**
     * 创建newPage的定义对象
     */
    @Override
    protected TaskPageDefine createNewPageDefine() {
        // A fresh instance on each call keeps page definitions from sharing state.
        TaskPageDefine pageDefine = new TaskPageDefine();
        return pageDefine;
    }

    /**
     * 设计器默认配置
     * @param executeContext
     * @param tmActivity
     */
    @Override
    protected void addDefaultConfigInfo(ExecuteContext executeContext, TmActivity tmActivity) {
        // The default attachment data source is added first, then the attachment action that takes
        // effect after submit.
        AttachmentUtil.addDefaultAttachmentDataSourceProcess(executeContext, tmActivity);
        AttachmentUtil.appendEffectAfterSubmitAction(executeContext, tmActivity);
    }


    /**
     * 设计器提交分析
     * @param executeContext
     * @param pageDefine
     * @param tmActivity
     * @param tmDataState
     * @param submitActions
     */
    @Override
    protected void analysisSubmitActions(ExecuteContext executeContext, TaskPageDefine pageDefine, TmActivity tmActivity, TmDataState tmDataState, List<TmAction> submitActions) {
        // Only the data state's base data is processed here; the submitActions list is not passed
        // on.
        tmPageSubmitService.processBaseData(executeContext, tmActivity, tmDataState, pageDefine);
    }


    /**
     * pic操作分析
     * @param executeContext
     * @param pageDefine
     * @param tmActivity
     * @param operations
     */
    @Override
    protected void analysisOperators(ExecuteContext executeContext, TaskPageDefine pageDefine, TmActivity tmActivity, List<TmOperation> operations) {
        tmPageOperationService.createOperations(executeContext, pageDefine, tmActivity, operations);
    }


    /**
     * 数据源分析
     *
     * @param executeContext 执行上下文对象
     * @param pageDefine     页面描述对象
     * @param tmActivity     活动DTO对象
     * @param tmDataState    数据定义对象
     * @param dataSources    源数据集合
     * @param tmDataFilter
     */
    @Override
    protected void analysisDataSource(ExecuteContext executeContext, TaskPageDefine pageDefine, TmActivity tmActivity, TmDataState tmDataState, Map<String, TmQueryAction> dataSources, TmDataFilter tmDataFilter) {
        // In design view the page is always shown by default.
        pageDefine.setDefaultShow(true);
        // Synthetic data is built only for a null or empty list; a list already on the context is
        // left untouched.
        if (CollectionUtils.isEmpty(executeContext.getTaskWithBacklogDataList())) {
            // taskWithBacklogDataList为空时，构造模拟数据供数据源分析使用
            mockGetTaskWithBacklogDataList(executeContext, dataSources);
        }

        // Runs after the synthetic fill, so the service sees one task with one backlog and a
        // project that carries the tenant id.
        DataSourceSetDTO dataSourceSet = taskDataSourceAnalysisService.analysis(executeContext, tmDataState, dataSources, tmDataFilter);
        pageDefine.setDataSourceSet(dataSourceSet);

        // 业务数据状态
        pageDefine.setDataStateCode(tmDataState.getCode());


        // 查询标题及行数类型
        if (null != tmDataFilter) {
            pageDefine.setQueryTitle(tmDataFilter.getTitle());
            pageDefine.setRowSizeType(tmDataFilter.getRowSizeType());
        }

    }


    /**
     * Replaces the context's task list and project data with one synthetic task-with-backlog entry
     * and a new ProjectData. dataSources must be non-empty: its first key in iteration order
     * becomes the only bpmData key, mapped to an empty map. An empty map throws
     * NoSuchElementException and a null map throws NullPointerException.
     */
    private void mockGetTaskWithBacklogDataList(ExecuteContext executeContext, Map<String, TmQueryAction> dataSources) {
        List<TaskWithBacklogData> taskWithBacklogDataList = new ArrayList<>();

        TaskWithBacklogData taskWithBacklogData = new TaskWithBacklogData();
        Map<String, String> businessUnit = new HashMap<>();
        // The business unit gets fixed company and site ids.
        businessUnit.put("eoc_company_id","TCm02");
        businessUnit.put("eoc_site_id","Pt02");
        taskWithBacklogData.setBusinessUnit(businessUnit);

        List<BacklogData> backlogList = new ArrayList<>();
        BacklogData backlogData = new BacklogData();
        // A single backlog with the fixed id 12345.
        backlogData.setBacklogId(12345L);
        backlogList.add(backlogData);
        taskWithBacklogData.setBacklog(backlogList);

        Map<String, Object> bpmData = new HashMap<>();
        bpmData.put(dataSources.keySet().iterator().next(), new HashMap<String, String>());
        taskWithBacklogData.setBpmData(bpmData);

        taskWithBacklogDataList.add(taskWithBacklogData);
        executeContext.setTaskWithBacklogDataList(taskWithBacklogDataList);

        ProjectData projectData = new ProjectData();
        // The tenant id comes from the context, so the synthetic project matches the caller's
        // tenant.
        projectData.setTenantId(executeContext.getTenantId());
        executeContext.setProjectData(projectData);
    }
}
