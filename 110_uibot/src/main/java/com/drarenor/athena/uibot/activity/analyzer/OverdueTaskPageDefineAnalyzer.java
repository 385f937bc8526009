/*
 * Builds task page definitions for an overdue task from the overdue activity's theme-map
 * definition. Before the inherited createPageDefines pipeline runs, it appends the operations
 * declared in the overdue rules of the source task's activity. The merge comes first, so the
 * merged operations are already on the activity when the pipeline runs. Every analysis hook is
 * overridden by forwarding to the injected TaskPageDefineAnalyzer, so apart from the extra
 * operations an overdue page is built by the same code as an ordinary task page.
 */
package com.drarenor.athena.uibot.activity.analyzer;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.activity.domain.TmAction;
import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.activity.domain.TmDataFilter;
import com.drarenor.athena.uibot.activity.domain.TmDataState;
import com.drarenor.athena.uibot.activity.domain.TmOperation;
import com.drarenor.athena.uibot.activity.domain.TmOverdueRule;
import com.drarenor.athena.uibot.activity.domain.TmPage;
import com.drarenor.athena.uibot.activity.domain.TmQueryAction;
import com.drarenor.athena.uibot.activity.service.NewTaskApprovalService;
import com.drarenor.athena.uibot.activity.service.NewTaskSubmitService;
import com.drarenor.athena.uibot.activity.service.TaskDataSourceAnalysisService;
import com.drarenor.athena.uibot.activity.service.TmApprovalService;
import com.drarenor.athena.uibot.activity.service.TmOtherInfoService;
import com.drarenor.athena.uibot.activity.service.TmPageOperationService;
import com.drarenor.athena.uibot.activity.service.TmTaskPageSubmitService;
import com.drarenor.athena.uibot.constant.ErrorCodeEnum;
import com.drarenor.athena.uibot.support.atmc.AtmcService;
import com.drarenor.athena.uibot.support.atmc.domain.ActivityData;
import com.drarenor.athena.uibot.support.atmc.domain.BacklogData;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OverdueTaskPageDefineAnalyzer extends AbstractPageDefineAnalyzer<TaskPageDefine>{
    @Autowired
    ThemeMapService themeMapService;
    @Autowired
    AtmcService atmcService;
    @Autowired
    TaskDataSourceAnalysisService taskDataSourceAnalysisService;
    @Autowired
    TmPageOperationService tmPageOperationService;
    @Autowired
    TmTaskPageSubmitService tmTaskPageSubmitService;
    @Autowired
    NewTaskSubmitService newTaskSubmitService;
    @Autowired
    TmOtherInfoService tmOtherInfoService;
    @Autowired
    TmApprovalService tmApprovalService;
    @Autowired
    NewTaskApprovalService newTaskApprovalService;
    @Autowired
    MessageUtils messageUtils;
    /**
     * All the overridden hooks below forward to this analyzer so that the overdue flow reuses the
     * task behaviour. Its protected methods can be called here because both classes are in the
     * same package.
     */
    @Autowired
    private TaskPageDefineAnalyzer taskPageDefineAnalyzer;

    /**
     * Returns an empty list, without contacting the theme map, when there is no activity data or
     * it has no tasks. Otherwise the activity must have data sources; then the overdue operations
     * are merged, the activity is recorded on the context and the page definitions are built.
     */
    public List<TaskPageDefine> analysis(ExecuteContext executeContext, ActivityData activityData) {
        if (activityData == null || CollectionUtils.isEmpty(activityData.getTasks())) {
            return new ArrayList<>();
        }
        TmActivity tmActivity = themeMapService.getActivityAction(executeContext.getPageCode(),
                executeContext.getTmProjectId(), executeContext.getTmActivityId(), executeContext.getLocale());
        // A null data-source map is rejected with WORK_DEF_LACK_DATA_SOURCE, and the message
        // carries the activity id. An empty but non-null map passes this check.
        if (tmActivity.getDataSources() == null) {
            String message = MessageFormat.format("任务定义不完整，没有相关的数据源定义,tmActivity：{0}", tmActivity.getActivityId());
            throw BusinessException.create(ErrorCodeEnum.WORK_DEF_LACK_DATA_SOURCE.getErrCode(), message);
        }
        //合并两个系统的操作数据
        mergeOverdueOperations(executeContext,activityData,tmActivity);
        // Recorded after the merge, so the context receives the activity with the overdue
        // operations already added.
        executeContext.appendTmActivityInfo(tmActivity);

        return super.createPageDefines(executeContext, tmActivity);
    }

    /**
     * 合并逾期和任务的两个活动中的数据，只处理操作数据
     * @param executeContext
     * @param activityData
     * @param tmActivity
     */
    private void mergeOverdueOperations(ExecuteContext executeContext,ActivityData activityData,TmActivity tmActivity){
        //根据逾期任务id，获得源任务的backlogId
        String originalBacklogId=((Map)(activityData.getTasks().get(0).getBacklog().get(0)).getWorkitemList().get(0)).get("overdueWorkitemId").toString();
        // The source backlog id is read from the overdueWorkitemId entry of the first work item,
        // in the first backlog, of the first task. Each of those lists must be non-empty and the
        // entry must be present, or the lookup throws. The id is used here to fetch the source
        // task's activity data.
        ActivityData originalData=atmcService.getTaskData(originalBacklogId,executeContext);
        //TODO 源任务的logon token需要换么？
        ExecuteContext orignalExecutemContext=executeContext.clone();
        // The clone keeps the page code and locale, but takes the project id from the source
        // project and the activity id from the source's first task, so the lookup below targets
        // the source activity.
        orignalExecutemContext.setTmProjectId(originalData.getProject().getTmProjectId());
        orignalExecutemContext.setTmActivityId((originalData.getTasks().get(0)).getTmActivityId());

        // Only the overdue rules of this source activity definition are read; nothing else from it
        // is merged.
        TmActivity originalTmActivity=themeMapService.getActivityAction(orignalExecutemContext.getPageCode(),
                orignalExecutemContext.getTmProjectId(),orignalExecutemContext.getTmActivityId(), orignalExecutemContext.getLocale());

        // Operations are taken from every overdue rule in rule order, and rules without operations
        // are skipped.
        if(CollectionUtils.isNotEmpty(originalTmActivity.getOverdueRules())){
            for(TmOverdueRule overdueRule :originalTmActivity.getOverdueRules()){
                //遍历逾期规则判断是否包含有逾期操作
                if(CollectionUtils.isNotEmpty(overdueRule.getOperations())){
                    // If the page already has operations, the rule's operations are appended to
                    // them. If it has none, the rule's operations are set as the page's
                    // operations. The page object of tmActivity must be non-null for either
                    // branch.
                    if(CollectionUtils.isNotEmpty(tmActivity.getPages().getOperations())){
                        tmActivity.getPages().getOperations().addAll(overdueRule.getOperations());
                    }else{
                        tmActivity.getPages().setOperations(overdueRule.getOperations());
                    }
                }

            }
        }
    }

    /**
     * Context creation and page-define construction also come from the task analyzer, so overdue
     * pages get the same context handling and the same page-define setup.
     */
    @Override
    protected ExecuteContext createNewContext(ExecuteContext oldExecuteContext) {
        return taskPageDefineAnalyzer.createNewContext(oldExecuteContext);
    }

    @Override
    protected TaskPageDefine createNewPageDefine() {
        return taskPageDefineAnalyzer.createNewPageDefine();
    }

    @Override
    protected void addDefaultConfigInfo(ExecuteContext executeContext, TmActivity tmActivity) {
        taskPageDefineAnalyzer.addDefaultConfigInfo(executeContext,tmActivity);
    }

    @Override
    protected void analysisApprove(ExecuteContext executeContext, TaskPageDefine pageDefine, TmActivity tmActivity, TmPage tmPage, TmDataState dataState) {
        taskPageDefineAnalyzer.analysisApprove(executeContext,pageDefine,tmActivity,tmPage,dataState);
    }

    @Override
    protected void analysisDataSource(ExecuteContext taskExecuteContext, TaskPageDefine pageDefine, TmActivity tmActivity, TmDataState tmDataState, Map<String, TmQueryAction> dataSources, TmDataFilter tmDataFilter) {
        taskPageDefineAnalyzer.analysisDataSource(taskExecuteContext, pageDefine, tmActivity, tmDataState, dataSources, tmDataFilter);
    }

    @Override
    protected void analysisOperators(ExecuteContext executeContext, TaskPageDefine pageDefine, TmActivity tmActivity, List<TmOperation> operations) {
        taskPageDefineAnalyzer.analysisOperators(executeContext,pageDefine,tmActivity,operations);
    }

    @Override
    protected void analysisBaseInfo(ExecuteContext executeContext, TaskPageDefine pageDefine, TmActivity tmActivity, TmPage tmPage) {
        taskPageDefineAnalyzer.analysisBaseInfo(executeContext,pageDefine,tmActivity,tmPage);
    }

    @Override
    protected void analysisSubmitActions(ExecuteContext executeContext, TaskPageDefine pageDefine, TmActivity tmActivity, TmDataState tmDataState, List<TmAction> submitActions) {
        taskPageDefineAnalyzer.analysisSubmitActions(executeContext,pageDefine,tmActivity,tmDataState,submitActions);
    }
}
