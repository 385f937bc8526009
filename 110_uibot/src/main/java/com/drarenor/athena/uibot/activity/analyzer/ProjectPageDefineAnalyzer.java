/*
 * Builds task page definitions for a project page. It fetches the project's activity data, adopts
 * the first task's proxy token when there is one, records the task data and the theme-map activity
 * on the context, and runs the inherited page-definition pipeline. The overrides supply the
 * project-specific steps: attachment defaults, base info from the page and activity, operations,
 * data sources through the project data-source service, and submit actions marked as batch.
 * Internal definitions are then appended, and every definition with a data-source set is marked
 * async.
 */
package com.drarenor.athena.uibot.activity.analyzer;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.SubmitType;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.activity.domain.TmAction;
import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.activity.domain.TmDataFilter;
import com.drarenor.athena.uibot.activity.domain.TmDataState;
import com.drarenor.athena.uibot.activity.domain.TmOperation;
import com.drarenor.athena.uibot.activity.domain.TmPage;
import com.drarenor.athena.uibot.activity.domain.TmQueryAction;
import com.drarenor.athena.uibot.activity.service.NewTaskApprovalService;
import com.drarenor.athena.uibot.activity.service.NewTaskSubmitService;
import com.drarenor.athena.uibot.activity.service.ProjectDataSourceAnalysisService;
import com.drarenor.athena.uibot.activity.service.TmApprovalService;
import com.drarenor.athena.uibot.activity.service.TmOtherInfoService;
import com.drarenor.athena.uibot.activity.service.TmPageOperationService;
import com.drarenor.athena.uibot.activity.service.TmTaskPageSubmitService;
import com.drarenor.athena.uibot.support.atdm.DataQueryService;
import com.drarenor.athena.uibot.support.atmc.AtmcService;
import com.drarenor.athena.uibot.support.atmc.domain.ActivityData;
import com.drarenor.athena.uibot.support.atmc.domain.ProjectData;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;
import com.drarenor.athena.uibot.util.AttachmentUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class ProjectPageDefineAnalyzer extends AbstractPageDefineAnalyzer<TaskPageDefine> {

    @Autowired
    ThemeMapService themeMapService;

    @Autowired
    AtmcService atmcService;

    @Autowired
    private ProjectDataSourceAnalysisService tmProjectDataSourceService;

    @Autowired
    private DataQueryService dataQueryService;

    @Autowired
    TmPageOperationService tmPageOperationService;

    @Autowired
    TmTaskPageSubmitService tmTaskPageSubmitService;

    @Autowired
    TmOtherInfoService tmOtherInfoService;

    @Autowired
    TmApprovalService tmApprovalService;

    @Autowired
    NewTaskApprovalService newTaskApprovalService;
    @Autowired
    NewTaskSubmitService newTaskSubmitService;

    /**
     * An empty list is returned when the project has no activity data or no tasks. A null result
     * from createPageDefines is also replaced by an empty list before the internal definitions are
     * appended.
     */
    public List<TaskPageDefine> analysis(ExecuteContext executeContext, String projectId) {
        ActivityData activityData = atmcService.getProjectData(projectId, executeContext);
        //当前场景下，如果从项目数据中获取到task就使用task的代理token
        if (activityData != null && CollectionUtils.isNotEmpty(activityData.getTasks()) && StringUtils.hasText(activityData.getTasks().get(0).getProxyToken())) {
            // The token is written both to the context and to the auth context holder, so code
            // reading either source sees the first task's token. A null, empty or whitespace-only
            // token leaves both unchanged.
            executeContext.setProxyToken(activityData.getTasks().get(0).getProxyToken());
            AppAuthContextHolder.getContext().setProxyToken(executeContext.getProxyToken());
        }
        if (activityData == null || CollectionUtils.isEmpty(activityData.getTasks())) {
            return new ArrayList<>();
        }
        //追加任务数据
        executeContext.appendTaskData(activityData);
        TmActivity tmActivity = themeMapService.getActivityAction(executeContext.getPageCode(),
                executeContext.getTmProjectId(), executeContext.getTmActivityId(), executeContext.getLocale());
        executeContext.appendTmActivityInfo(tmActivity);
        List<TaskPageDefine> pageDefineList = super.createPageDefines(executeContext, tmActivity);

        if (null == pageDefineList) {
            pageDefineList = new ArrayList<>();
        }
        // Internal definitions are appended before the async marking, so they are marked too when
        // they carry a data-source set.
        appendInternalPageDefine(executeContext, tmActivity, pageDefineList);
        return filterNoResultQuery(pageDefineList);
    }

    /**
     * 有数据源的定义设为异步，不做过滤
     *
     * @param actionVOList
     * @return
     */
    private List<TaskPageDefine> filterNoResultQuery(List<TaskPageDefine> actionVOList) {
        // Every definition is kept in input order. Only those with a non-null data-source set get
        // type async. For example, three definitions of which one has a set give three results,
        // one of them async.
        if (actionVOList == null) {
            return actionVOList;
        }
        List<TaskPageDefine> filter = new ArrayList<>();
        for (TaskPageDefine pageDefine : actionVOList) {
            if (pageDefine.getDataSourceSet() != null) {
                pageDefine.setType("async");
            }
            filter.add(pageDefine);
        }
        return filter;
    }

    @Override
    protected TaskPageDefine createNewPageDefine() {
        return new TaskPageDefine();
    }

    @Override
    protected ExecuteContext createNewContext(ExecuteContext oldExecuteContext) {
        // Returns a clone of the incoming context rather than the context itself.
        return oldExecuteContext.clone();
    }

    @Override
    protected void addDefaultConfigInfo(ExecuteContext executeContext, TmActivity tmActivity) {
        // Adds the default attachment data-source processing and the effect-after-submit action to
        // the activity.
        AttachmentUtil.addDefaultAttachmentDataSourceProcess(executeContext, tmActivity);
        AttachmentUtil.appendEffectAfterSubmitAction(executeContext, tmActivity);
    }

    @Override
    protected void analysisBaseInfo(ExecuteContext executeContext, TaskPageDefine pageDefine, TmActivity tmActivity, TmPage tmPage) {
        // Without any task-with-backlog data, none of the base info is set, because the other-info
        // step below needs the first entry's BPM data.
        if (executeContext.getTaskWithBacklogDataList() == null || executeContext.getTaskWithBacklogDataList().size() == 0) {
            return;
        }
        pageDefine.setPrePerformer(tmPage.getPrePerformer());
        pageDefine.setSubjectMatter(tmPage.getSubjectMatter());
        pageDefine.setSubjectMatterTargets(tmPage.getSubjectMatterTargets());
        pageDefine.setSubjectMatterProperties(tmPage.getSubjectMatterProperties());
        pageDefine.setRoleAttention(tmPage.getRoleAttention());
        pageDefine.setStartApproveActivityName(tmActivity.getStartApproveActivityName());
        pageDefine.setStartApproveActivity(tmActivity.getStartApproveActivity());
        // Flow-engine activities are labelled version 1.0 and all others 2.0.
        pageDefine.setVersion(tmActivity.isFlowEngine() ? "1.0" : "2.0");
        pageDefine.setDataKeyProperties(tmPage.getDataKeyProperties());
        pageDefine.setSubjectExpect(tmPage.getSubjectExpect());
        pageDefine.setSubjectShortfall(tmPage.getSubjectShortfall());

        // Only the first task's BPM data is passed on, even when the context holds several tasks.
        tmOtherInfoService.analysis(pageDefine, tmPage, executeContext.getTaskWithBacklogDataList().get(0).getBpmData());
    }

    @Override
    protected void analysisOperators(ExecuteContext executeContext, TaskPageDefine pageDefine, TmActivity tmActivity, List<TmOperation> operations) {
        tmPageOperationService.createOperations(executeContext, pageDefine, tmActivity, operations);
    }

    @Override
    protected void analysisDataSource(ExecuteContext executeContext, TaskPageDefine pageDefine, TmActivity tmActivity, TmDataState tmDataState,
                                      Map<String, TmQueryAction> dataSources, TmDataFilter tmDataFilter) {
        // The project service is given the activity, the data sources and the filter, but not the
        // data state.
        DataSourceSetDTO dataSourceSet = tmProjectDataSourceService.analysis(executeContext, tmActivity,
                dataSources, tmDataFilter);
        pageDefine.setDataSourceSet(dataSourceSet);

        // Filter title and row-size type are copied only when a filter exists; without a filter
        // this method leaves them unset.
        if (tmDataFilter != null) {
            pageDefine.setQueryTitle(tmDataFilter.getTitle());
            pageDefine.setRowSizeType(tmDataFilter.getRowSizeType());
        }
    }

    @Override
    protected void analysisSubmitActions(ExecuteContext executeContext, TaskPageDefine pageDefine, TmActivity tmActivity,
                                         TmDataState dataState, List<TmAction> submitActions) {

        String executeType = tmActivity.getExecuteType();
        ProjectData projectData = executeContext.getProjectData();
        // Auto-executed activities, and contexts without project data, get no submit actions from
        // this method.
        if ("auto".equals(executeType)||projectData==null) {
            return;
        }
        // Submit actions are generated only when the project card state is not 3. Objects.equals
        // also handles a null state, which counts as not 3 and still produces them.
        if(!Objects.equals(projectData.getProjectCardState(), 3)){
            // 生成submitAction
            newTaskSubmitService.createTaskSubmit(executeContext, tmActivity, dataState,
                    pageDefine);
            // 将提交动作设为批量
            setSubmitTypeBatch(pageDefine.getSubmitActions());
        }


    }

    /**
     * 将提交动作设定为批量，并递归遍历附加动作
     * @param actionList
     */
    private void setSubmitTypeBatch(List<SubmitAction> actionList) {
        // Recursion follows attached actions to any depth and sets the batch flag on each action
        // that has a submit type. Actions without one are skipped, but their attached actions are
        // still visited, and a null or empty list ends the branch. For example, an action with two
        // attached actions, one of which has its own attachment, gets four flags set if all four
        // have submit types.
        if (CollectionUtils.isNotEmpty(actionList)) {
            for (SubmitAction submitAction : actionList) {
                SubmitType submitType = submitAction.getSubmitType();
                if (submitType != null) {
                    submitType.setIsBatch(true);
                }
                setSubmitTypeBatch(submitAction.getAttachActions());
            }
        }
    }
}
