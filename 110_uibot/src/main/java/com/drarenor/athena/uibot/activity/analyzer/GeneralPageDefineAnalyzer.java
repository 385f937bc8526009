/*
 * Builds a list of general page definitions from a theme-map activity. analysis loads the activity
 * for the context's page code, records it on the context and calls the base class's
 * createPageDefines, which drives the hooks below. Data sources are resolved through
 * GeneralDataSourceService and stored with the data state code, and the page is marked
 * default-shown. Submit handling is delegated entirely to TmPageSubmitService.processBaseData.
 * Operations depend on the recycle flag being explicitly false. Each new page works on a clone of
 * the context.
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
import com.drarenor.athena.uibot.activity.service.GeneralDataSourceService;
import com.drarenor.athena.uibot.activity.service.TmPageOperationService;
import com.drarenor.athena.uibot.activity.service.TmPageSubmitService;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 分析主题地图上的页面定义
 */
@Service
public class GeneralPageDefineAnalyzer extends AbstractPageDefineAnalyzer<PageDefine> {


    @Autowired
    ThemeMapService themeMapService;

    @Autowired
    private GeneralDataSourceService generalDataSourceService;
    @Autowired
    TmPageOperationService tmPageOperationService;
    @Autowired
    TmPageSubmitService submitService;

    /**
     * The page code is used as given; there is no fallback to another page code.
     */
    public List<PageDefine> analysis(ExecuteContext executeContext) {

        // 根据主题地图ID封装列表
        TmActivity tmActivity = themeMapService.getActivityWithoutTaskId(executeContext.getPageCode(), executeContext.getTmActivityId(), executeContext.getLocale());
        executeContext.appendTmActivityInfo(tmActivity);
        return super.createPageDefines(executeContext,tmActivity);

    }

    @Override
    protected PageDefine createNewPageDefine() {
        return new PageDefine();
    }


    /**
     * Unlike the tree analyzer, data source entries keep their type even in recycle mode.
     */
    @Override
    protected void analysisDataSource(ExecuteContext executeContext, PageDefine pageDefine, TmActivity tmActivity,
            TmDataState tmDataState, Map<String, TmQueryAction> dataSources ,TmDataFilter tmDataFilter) {

        // 设置默认页面
        pageDefine.setDefaultShow(true);
        DataSourceSetDTO dataSourceSet = generalDataSourceService.analysis(executeContext, dataSources);
        pageDefine.setDataSourceSet(dataSourceSet);
        //设置当前的数据状态
        pageDefine.setDataStateCode(tmDataState.getCode());
    }

    @Override
    protected ExecuteContext createNewContext(ExecuteContext oldExecuteContext) {
        // New pages get a clone of the context rather than the caller's instance.
        return oldExecuteContext.clone();
    }


    @Override
    protected void analysisSubmitActions(ExecuteContext executeContext, PageDefine pageDefine, TmActivity tmActivity, TmDataState dataState, List<TmAction> submitActions) {
        // This hook does not set the default-show flag itself; it passes the activity, data state
        // and page define to processBaseData.
        submitService.processBaseData(executeContext, tmActivity, dataState, pageDefine);
    }

    @Override
    protected void analysisOperators(ExecuteContext executeContext, PageDefine pageDefine, TmActivity tmActivity, List<TmOperation> operations) {


        // BooleanUtils.isFalse is true only for Boolean.FALSE, so a null or TRUE recycle flag
        // skips operations.
        if (BooleanUtils.isFalse(executeContext.getIsRecycle())) {
            tmPageOperationService.createOperations(executeContext, pageDefine, tmActivity, operations);
        }
    }


}
