/*
 * Builds a single task page definition for a project card from the project-level theme-map action,
 * using only the first data state of the project page. analysisAbstract is the summary variant and
 * returns null unless that data state declares summary fields. analysis builds the full detail
 * without that check. Both return null when there is no task data or no data states. The
 * analysisDataSource override marks the definition as shown by default, stores the analysed
 * data-source set and converts that set to a union.
 */
package com.drarenor.athena.uibot.activity.analyzer;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.activity.domain.TmDataFilter;
import com.drarenor.athena.uibot.activity.domain.TmDataState;
import com.drarenor.athena.uibot.activity.domain.TmPage;
import com.drarenor.athena.uibot.activity.domain.TmQueryAction;
import com.drarenor.athena.uibot.activity.service.TaskDataSourceAnalysisService;
import com.drarenor.athena.uibot.support.atmc.domain.ActivityData;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;

import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProjectCardDefineAnalyzer extends AbstractPageDefineAnalyzer<TaskPageDefine> {

    @Autowired
    TaskDataSourceAnalysisService taskDataSourceAnalysisService;

    @Autowired
    ThemeMapService themeMapService;

    /**
     * 解析项目卡片的单个摘要信息
     * @param executeContext
     * @param activityData
     * @return
     */
    public TaskPageDefine analysisAbstract(ExecuteContext executeContext, ActivityData activityData){
        // Missing task data gives null rather than an empty definition, so callers must handle
        // null.
        if (activityData == null || CollectionUtils.isEmpty(activityData.getTasks())) {
            return null;
        }

        TmActivity tmActivity = themeMapService.getProjectAction(executeContext.getPageCode(),
                executeContext.getTmProjectId());

        // The project action is recorded on the context before the page checks, so it is appended
        // even when null is returned below.
        executeContext.appendTmActivityInfo(tmActivity);

        TmPage tmPage = tmActivity.getPages();
        if (CollectionUtils.isEmpty(tmPage.getDataStates())) {
            return null;
        }
        // Only the first data state is used, and any further states are ignored. The summary is
        // built only if this state lists summary fields.
        TmDataState dataState = tmPage.getDataStates().get(0);
        if(CollectionUtils.isEmpty(dataState.getSummaryFields())){
            return null;
        }

        return createPageDefine(executeContext, tmActivity, tmPage, dataState);
    }

    /**
     * 解析项目卡片的完整详情
     * @param executeContext
     * @param activityData
     * @return
     */
    public TaskPageDefine analysis(ExecuteContext executeContext, ActivityData activityData) {
        if (activityData == null || CollectionUtils.isEmpty(activityData.getTasks())) {
            return null;
        }

        // Unlike the summary path, this one does not require summary fields, so a data state
        // without them still produces a full definition.
        TmActivity tmActivity = themeMapService.getProjectAction(executeContext.getPageCode(),
                executeContext.getTmProjectId());
        executeContext.appendTmActivityInfo(tmActivity);

        TmPage tmPage = tmActivity.getPages();
        if (CollectionUtils.isEmpty(tmPage.getDataStates())) {
            return null;
        }
        TmDataState dataState = tmPage.getDataStates().get(0);

        return createPageDefine(executeContext, tmActivity, tmPage, dataState);
    }

    @Override
    protected TaskPageDefine createNewPageDefine() {
        return new TaskPageDefine();
    }

    @Override
    protected void analysisDataSource(ExecuteContext executeContext, TaskPageDefine pageDefine, TmActivity tmActivity, TmDataState tmDataState,
                                      Map<String, TmQueryAction> dataSources, TmDataFilter tmDataFilter) {
        // Every definition that reaches this step is set to be shown by default, whatever the data
        // state or filter.
        pageDefine.setDefaultShow(true);
        DataSourceSetDTO dataSourceSetDTO = taskDataSourceAnalysisService.analysis(executeContext, tmDataState, dataSources, tmDataFilter);
        pageDefine.setDataSourceSet(dataSourceSetDTO);
        // As in the project page analyzer, filter fields are only read when a filter is present.
        if (tmDataFilter != null) {
            pageDefine.setQueryTitle(tmDataFilter.getTitle());
            pageDefine.setRowSizeType(tmDataFilter.getRowSizeType());
        }
        // The conversion receives the same set object that was just stored on the definition.
        convertToUnion(dataSourceSetDTO);
    }
}
