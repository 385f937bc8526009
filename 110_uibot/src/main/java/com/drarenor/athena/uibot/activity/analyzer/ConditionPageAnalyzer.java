/*
 * Builds a single page definition for a condition page from a theme-map activity. analysis loads
 * the activity for the context's page code, records it on the context and calls the base class's
 * createPageDefine, which returns one PageDefine instead of a list. The hooks resolve data sources
 * through TmDataSourceService, delegate submit handling to TmPageSubmitService.processBaseData and
 * always create operations. There is no page-code fallback, and no recycle handling.
 */
package com.drarenor.athena.uibot.activity.analyzer;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.TmAction;
import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.activity.domain.TmDataFilter;
import com.drarenor.athena.uibot.activity.domain.TmDataState;
import com.drarenor.athena.uibot.activity.domain.TmOperation;
import com.drarenor.athena.uibot.activity.domain.TmQueryAction;
import com.drarenor.athena.uibot.activity.service.TmDataSourceService;
import com.drarenor.athena.uibot.activity.service.TmPageOperationService;
import com.drarenor.athena.uibot.activity.service.TmPageSubmitService;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 分析主题地图上的页面定义
 */
@Service(value = "conditionPageAnalyzer")
public class ConditionPageAnalyzer extends AbstractPageDefineAnalyzer<PageDefine> {


    @Autowired
    ThemeMapService themeMapService;

    @Autowired
    private TmDataSourceService tmDataSourceService;

    @Autowired
    TmPageOperationService tmPageOperationService;

    @Autowired
    TmPageSubmitService tmPageSubmitService;


    /**
     * Unlike the tree analyzer, the page code is used as given, with no fallback reload.
     */
    public PageDefine analysis(ExecuteContext executeContext){
        TmActivity tmActivity = themeMapService.getActivityWithoutTaskId(executeContext.getPageCode(), executeContext.getTmActivityId(), executeContext.getLocale());
        executeContext.appendTmActivityInfo(tmActivity);
        return super.createPageDefine(executeContext,tmActivity);

    }

    @Override
    protected PageDefine createNewPageDefine() {
        return new PageDefine();
    }

    /**
     * The default-show flag is set here as well as in analysisDataSource, so it is true once
     * either hook has run. Submit actions come from processBaseData, which receives the activity
     * and the data state.
     */
    @Override
    protected void analysisSubmitActions(ExecuteContext executeContext, PageDefine pageDefine, TmActivity tmActivity, TmDataState dataState, List<TmAction> submitActions) {

        // 设置默认页面
        pageDefine.setDefaultShow(true);
        tmPageSubmitService.processBaseData(executeContext, tmActivity, dataState, pageDefine);

    }

    @Override
    protected void analysisOperators(ExecuteContext executeContext, PageDefine pageDefine, TmActivity tmActivity, List<TmOperation> operations) {
        // Operations are created whatever the context's recycle flag is.
        tmPageOperationService.createOperations(executeContext, pageDefine, tmActivity, operations);
    }


    @Override
    protected void analysisDataSource(ExecuteContext executeContext, PageDefine pageDefine, TmActivity tmActivity, TmDataState tmDataState,
            Map<String, TmQueryAction> dataSources, TmDataFilter tmDataFilter) {
        // 设置默认页面
        pageDefine.setDefaultShow(true);
        // Data sources go through TmDataSourceService, and no entry is retyped for recycle mode.
        DataSourceSetDTO dataSourceSet = tmDataSourceService.analysis(executeContext, dataSources);
        pageDefine.setDataSourceSet(dataSourceSet);
        //设置当前的数据状态
        pageDefine.setDataStateCode(tmDataState.getCode());
    }
}
