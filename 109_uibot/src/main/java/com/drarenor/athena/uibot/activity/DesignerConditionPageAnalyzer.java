/*
 * Builds a single condition page for the designer from the activity's first data state. analysis
 * loads the activity, marks the context as designer and uses the one-page base build. Because
 * createNewContext is not overridden, the build works on the caller's own context. Data source
 * analysis and submit-action analysis both force the page to default-show and hand their work to
 * the data source and submit services.
 */
package com.drarenor.athena.uibot.activity;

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
import com.drarenor.athena.uibot.support.adp.AthenaDesignerService;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("designerConditionPageAnalyzer")
public class DesignerConditionPageAnalyzer extends DesignerAbstractPageDefineAnalyzer<PageDefine> {

    @Resource
    AthenaDesignerService athenaDesignerService;

    @Autowired
    private TmDataSourceService tmDataSourceService;
    @Autowired
    TmPageOperationService tmPageOperationService;
    @Autowired
    TmPageSubmitService tmPageSubmitService;
    @Autowired
    private ThemeMapService themeMapService;


    /**
     * Returns null when the activity's page has no data states.
     */
    public PageDefine analysis(ExecuteContext executeContext) {

        TmActivity tmActivity = athenaDesignerService.getActivityWithoutTaskId(executeContext.getPageCode(), executeContext.getTmActivityId(), executeContext.getLocale());

        executeContext.appendTmActivityInfo(tmActivity);
        executeContext.setIsDesigner(true);
        return super.createPageDefine(executeContext, tmActivity);
    }


    @Override
    protected PageDefine createNewPageDefine() {
        return new PageDefine();
    }

    /**
     * The submitActions list passed in is not read here; processBaseData receives the whole data
     * state and fills the page from it. Setting defaultShow here also covers activities that have
     * no data sources.
     */
    @Override
    protected void analysisSubmitActions(ExecuteContext executeContext, PageDefine pageDefine, TmActivity tmActivity, TmDataState dataState, List<TmAction> submitActions) {
        pageDefine.setDefaultShow(true);
        tmPageSubmitService.processBaseData(executeContext, tmActivity, dataState, pageDefine);
    }

    /**
     * Unlike the base-data analyzer, this builds operations regardless of the recycle flag.
     */
    @Override
    protected void analysisOperators(ExecuteContext executeContext, PageDefine pageDefine, TmActivity tmActivity, List<TmOperation> operations) {
        tmPageOperationService.createOperations(executeContext, pageDefine, tmActivity, operations);
    }

    /**
     * Builds the data source set with TmDataSourceService instead of the general service used for
     * base data, and does no recycle marking.
     */
    @Override
    protected void analysisDataSource(ExecuteContext executeContext, PageDefine pageDefine, TmActivity tmActivity, TmDataState tmDataState, Map<String, TmQueryAction> dataSources, TmDataFilter tmDataFilter) {
        pageDefine.setDefaultShow(true);
        DataSourceSetDTO dataSourceSet = tmDataSourceService.analysis(executeContext, dataSources);
        pageDefine.setDataSourceSet(dataSourceSet);
        pageDefine.setDataStateCode(tmDataState.getCode());
    }

}
