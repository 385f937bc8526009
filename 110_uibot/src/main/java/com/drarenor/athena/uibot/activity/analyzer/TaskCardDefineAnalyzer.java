/*
 * Builds task-card page definitions from an activity's theme-map definition. Each public entry
 * point returns null when the activity data has no tasks. Otherwise it fetches the TmActivity
 * through ThemeMapService and records it on the ExecuteContext. It then takes the first data state
 * of the activity's page and passes everything to the inherited createPageDefine. The
 * analysisDataSource override here fills the resulting page's data source set and filter fields.
 * The three entry points differ only in which lookup they use and which extra checks or fields
 * they apply.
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
import org.apache.commons.lang.BooleanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TaskCardDefineAnalyzer extends AbstractPageDefineAnalyzer<TaskPageDefine> {
    @Autowired
    ThemeMapService themeMapService;

    @Autowired
    TaskDataSourceAnalysisService taskDataSourceAnalysisService;

    /**
     * Returns null for missing tasks, for a page with no data states, or when the first data state
     * has no summary fields. Calendar activities are looked up without the project id.
     */
    public TaskPageDefine analysisAbstract(ExecuteContext executeContext, ActivityData activityData) {
        if (activityData == null || CollectionUtils.isEmpty(activityData.getTasks())) {
            return null;
        }

        TmActivity tmActivity = null;
        // BooleanUtils.isTrue treats a null calendar flag as false, so such data takes the
        // project-scoped getActivityAction lookup.
        if (BooleanUtils.isTrue(activityData.getCalendar())) {
            tmActivity = themeMapService.getActivityWithoutTaskId(executeContext.getPageCode(),
                    executeContext.getTmActivityId(), executeContext.getLocale());
        } else {
            tmActivity = themeMapService.getActivityAction(executeContext.getPageCode(), executeContext.getTmProjectId(),
                    executeContext.getTmActivityId(), executeContext.getLocale());
        }
        executeContext.appendTmActivityInfo(tmActivity);
        TmPage tmPage = tmActivity.getPages();
        if (CollectionUtils.isEmpty(tmPage.getDataStates())) {
            return null;
        }
        // Only the first data state is used; any later states on the page are ignored.
        TmDataState dataState = tmPage.getDataStates().get(0);
        if (CollectionUtils.isEmpty(dataState.getSummaryFields())) {
            return null;
        }
        return createPageDefine(executeContext, tmActivity, tmPage, dataState);
    }

    /**
     * Uses the same lookup and first-state choice as analysisAbstract but skips the summary-field
     * check. It then attaches the activity's tenant card title definition to the built page.
     */
    public TaskPageDefine analysisCardTitle(ExecuteContext executeContext, ActivityData activityData) {
        if (activityData == null || CollectionUtils.isEmpty(activityData.getTasks())) {
            return null;
        }

        TmActivity tmActivity = null;
        if (BooleanUtils.isTrue(activityData.getCalendar())) {
            tmActivity = themeMapService.getActivityWithoutTaskId(executeContext.getPageCode(),
                    executeContext.getTmActivityId(), executeContext.getLocale());
        } else {
            tmActivity = themeMapService.getActivityAction(executeContext.getPageCode(), executeContext.getTmProjectId(),
                    executeContext.getTmActivityId(), executeContext.getLocale());
        }
        executeContext.appendTmActivityInfo(tmActivity);
        TmPage tmPage = tmActivity.getPages();
        if (CollectionUtils.isEmpty(tmPage.getDataStates())) {
            return null;
        }
        TmDataState dataState = tmPage.getDataStates().get(0);
        TaskPageDefine pageDefine = createPageDefine(executeContext, tmActivity, tmPage, dataState);
        pageDefine.setTenantCardTitleDefinition(tmActivity.getTenantCardTitleDefinition());
        return pageDefine;
    }

    /**
     * Ignores the calendar flag and always uses the lookup that includes the project id.
     */
    public TaskPageDefine analysis(ExecuteContext executeContext, ActivityData activityData) {
        if (activityData == null || CollectionUtils.isEmpty(activityData.getTasks())) {
            return null;
        }

        TmActivity tmActivity = themeMapService.getActivityAction(executeContext.getPageCode(), executeContext.getTmProjectId(),
                executeContext.getTmActivityId(), executeContext.getLocale());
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

    /**
     * Delegates data source analysis to TaskDataSourceAnalysisService and marks the page as shown
     * by default. It copies the filter's title and row size type only when a filter exists.
     * Finally it passes the resulting set to the inherited convertToUnion.
     */
    @Override
    protected void analysisDataSource(ExecuteContext executeContext, TaskPageDefine pageDefine,
                                      TmActivity tmActivity, TmDataState tmDataState,
                                      Map<String, TmQueryAction> dataSources, TmDataFilter tmDataFilter) {
        DataSourceSetDTO dataSourceSetDTO = taskDataSourceAnalysisService.analysis(executeContext, tmDataState,
                dataSources, tmDataFilter);
        pageDefine.setDataSourceSet(dataSourceSetDTO);
        pageDefine.setDefaultShow(true);
        if (tmDataFilter != null) {
            pageDefine.setQueryTitle(tmDataFilter.getTitle());
            pageDefine.setRowSizeType(tmDataFilter.getRowSizeType());
        }
        convertToUnion(dataSourceSetDTO);

    }
}
