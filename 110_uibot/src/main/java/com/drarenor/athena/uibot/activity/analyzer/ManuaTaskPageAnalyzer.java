/*
 * Builds the page definition for a manual task by loading the theme-map activity without a task
 * id, recording it on the context and passing both to the base analyzer's createPageDefine. This
 * class overrides the base hooks for the page type, default attachment config, submit actions,
 * operations and data sources. When the project id is "__uibot__" and isManualTaskFinished judges
 * the first backlog finished, the data state's submit actions are cut down to "manual-task-delete"
 * and the built operations are filtered. Data sources go through the task data source analysis
 * when the context has a task list, otherwise through TmDataSourceService.
 */
package com.drarenor.athena.uibot.activity.analyzer;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.activity.domain.TmAction;
import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.activity.domain.TmDataFilter;
import com.drarenor.athena.uibot.activity.domain.TmDataState;
import com.drarenor.athena.uibot.activity.domain.TmOperation;
import com.drarenor.athena.uibot.activity.domain.TmQueryAction;
import com.drarenor.athena.uibot.activity.service.TmDataSourceService;
import com.drarenor.athena.uibot.activity.service.TmPageOperationService;
import com.drarenor.athena.uibot.activity.service.TmPageSubmitService;
import com.drarenor.athena.uibot.support.atmc.domain.BacklogData;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;
import com.drarenor.athena.uibot.util.AttachmentUtil;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class ManuaTaskPageAnalyzer extends AbstractPageDefineAnalyzer<PageDefine> {

    @Resource
    ThemeMapService themeMapService;

    @Resource
    private TmDataSourceService tmDataSourceService;

    @Resource
    TmPageOperationService tmPageOperationService;

    @Resource
    TmPageSubmitService tmPageSubmitService;

    public PageDefine analysis(ExecuteContext executeContext) {

        // The activity is appended to the context before createPageDefine runs, so the context
        // passed on already carries it.
        TmActivity tmActivity = themeMapService.getActivityWithoutTaskId(executeContext.getPageCode(),executeContext.getTmActivityId(),executeContext.getLocale() );
        executeContext.appendTmActivityInfo(tmActivity);
        return super.createPageDefine(executeContext, tmActivity);
    }

    @Override
    protected PageDefine createNewPageDefine() {
        // The page object for manual tasks is a TaskPageDefine.
        return new TaskPageDefine();
    }

    @Override
    protected void addDefaultConfigInfo(ExecuteContext executeContext, TmActivity tmActivity) {
        AttachmentUtil.addDefaultAttachmentDataSourceProcess(executeContext,tmActivity);
        //附件处理，默认追加快捷操作处理环节
        AttachmentUtil.appendEffectAfterSubmitAction(executeContext,tmActivity);
    }

    @Override
    protected void analysisSubmitActions(ExecuteContext executeContext, PageDefine pageDefine, TmActivity tmActivity, TmDataState dataState, List<TmAction> submitActions) {
        // All three conditions must hold: the data state has submit actions, the project id is
        // "__uibot__", and the task is judged finished. Removal goes through the iterator on the
        // data state's own list, which avoids a ConcurrentModificationException and leaves the
        // shortened list in place for processBaseData below. Example: actions of types A,
        // manual-task-delete and B leave only manual-task-delete.
        if (CollectionUtils.isNotEmpty(dataState.getSubmitActions())
                && "__uibot__".equals(executeContext.getTmProjectId())
                && isManualTaskFinished(executeContext.getTaskWithBacklogDataList())){
            ListIterator<TmAction> iterator = dataState.getSubmitActions().listIterator();
            while (iterator.hasNext()) {
                TmAction tmAction = iterator.next();
                if (!Objects.equals("manual-task-delete", tmAction.getActionType())) {
                    iterator.remove();
                }
            }
        }
        // Runs whether or not the list was filtered, on the data state as it now stands.
        tmPageSubmitService.processBaseData(executeContext,tmActivity,dataState,pageDefine);
    }

    @Override
    protected void analysisOperators(ExecuteContext executeContext, PageDefine pageDefine, TmActivity tmActivity, List<TmOperation> operations) {
        tmPageOperationService.createOperations(executeContext, pageDefine, tmActivity,operations);
        // Operations are created first and then, for a finished "__uibot__" task, replaced with
        // the filtered list, so the filter sees everything createOperations added.
        if ("__uibot__".equals(executeContext.getTmProjectId())
                && isManualTaskFinished(executeContext.getTaskWithBacklogDataList())){
            //任务结束后过滤主题地图配置的环节操作
            pageDefine.setOperations(filterActiveOperationsWhenBacklogFinished(pageDefine.getOperations()));
        }
    }

    /**
     * A task counts as finished only when the first task's first backlog has a finishedActionId.
     * Any id other than "uibot_manual.task.edit" means finished; that id means finished only when
     * the first task's bpmData holds executeState 1. A null list, an empty task or backlog list,
     * or a null finishedActionId gives false.
     */
    public boolean isManualTaskFinished(List<TaskWithBacklogData> taskList){
        // An empty task or backlog list yields false.
        Optional<String> finishedActionIdOpt = Optional.ofNullable(taskList)
                .filter(CollectionUtils::isNotEmpty)
                .map(tasks -> tasks.get(0))
                .map(TaskWithBacklogData::getBacklog)
                .filter(CollectionUtils::isNotEmpty)
                .map(backlogList -> backlogList.get(0))
                .map(BacklogData::getFinishedActionId);

        if( finishedActionIdOpt.isPresent()){
            // taskList is known to be non-empty here; a null bpmData falls back to an empty map,
            // whose get returns null, so the edit action then yields false.
            Map<String, Object> bpmData = Optional.ofNullable(taskList).map(tasks -> tasks.get(0))
                    .map(TaskWithBacklogData::getBpmData)
                    .orElse(new HashMap<>());

            Object executeStateObj = bpmData.get("executeState");
            if(!Objects.equals(finishedActionIdOpt.get(), "uibot_manual.task.edit")){
                return true;
            }else if (null != executeStateObj && StringUtils.hasText(String.valueOf(executeStateObj))){
                // The stored value must be an Integer for this cast. Example: executeState 1 gives
                // true, while 0 or 2 fall through to false.
                int executeState = (int) executeStateObj;
                if (1 == executeState ){
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    protected void analysisDataSource(ExecuteContext executeContext, PageDefine pageDefine, TmActivity tmActivity, TmDataState tmDataState, Map<String, TmQueryAction> dataSources, TmDataFilter tmDataFilter) {
        pageDefine.setDefaultShow(true);
        //纯环节主题地图发布的数据源调用流程栈能力
        if(null != executeContext.getTaskWithBacklogDataList()){
            DataSourceSetDTO dataSourceSet = taskDataSourceAnalysisService.analysis(executeContext, tmDataState,dataSources, tmDataFilter);
            pageDefine.setDataSourceSet(dataSourceSet);
            pageDefine.setDataStateCode(tmDataState.getCode());

        } else{
            //原有逻辑，兼容纯准备数据环节的主题地图
            DataSourceSetDTO dataSourceSet = tmDataSourceService.analysis(executeContext,dataSources);
            pageDefine.setDataSourceSet(dataSourceSet);
            pageDefine.setDataStateCode(tmDataState.getCode());
        }
    }
}
