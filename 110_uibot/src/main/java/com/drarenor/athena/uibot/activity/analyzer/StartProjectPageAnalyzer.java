/*
 * Builds the single page definition shown when a project is started. `analysis` loads the activity
 * from the theme map service using the page code, activity id and locale held by the context. It
 * records that activity on the context, marks the category "StartProject", and has the base class
 * create the page before appending the user's order conditions. The overridden hooks add the
 * default attachment setup, delegate submit and operation handling to their services, and build
 * the data source set.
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
import com.drarenor.athena.uibot.util.AttachmentUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 启动流程页面分析器
 */
@Service
public class StartProjectPageAnalyzer  extends AbstractPageDefineAnalyzer<PageDefine> {

    @Resource
    ThemeMapService themeMapService;

    @Resource
    private TmDataSourceService tmDataSourceService;

    @Resource
    TmPageOperationService tmPageOperationService;
    @Resource
    TmPageSubmitService tmPageSubmitService;



    public PageDefine analysis(ExecuteContext executeContext) {

        // The activity is looked up without a task id, from the context's page code, activity id
        // and locale.
        TmActivity tmActivity = themeMapService.getActivityWithoutTaskId(executeContext.getPageCode(),executeContext.getTmActivityId(),executeContext.getLocale());
        executeContext.appendTmActivityInfo(tmActivity);
        executeContext.setCategory("StartProject");

        PageDefine returnPageDefine = createStartProjectPageDefine(executeContext,tmActivity);
        return returnPageDefine;
    }

    /**
     * 构建启动流程的PageDefine() + 构建用户的orderCondition
     */
    private PageDefine createStartProjectPageDefine(ExecuteContext executeContext, TmActivity tmActivity) {
        // Order conditions are appended only when the base class produced a page, and a null page
        // is returned as is.
        PageDefine pageDefine = super.createPageDefine(executeContext, tmActivity);
        if(null != pageDefine) {
            super.appendUserOrderConditions(executeContext, Collections.singletonList(pageDefine));
        }
        return pageDefine;
    }


    @Override
    protected PageDefine createNewPageDefine() {
        return new PageDefine();
    }
    @Override
    protected void addDefaultConfigInfo(ExecuteContext executeContext, TmActivity tmActivity){
        // Adds the default attachment data source processing and an after-submit attachment action
        // to the activity.
        AttachmentUtil.addDefaultAttachmentDataSourceProcess(executeContext, tmActivity);
        AttachmentUtil.appendEffectAfterSubmitAction(executeContext, tmActivity);
    }
    @Override
    protected void analysisSubmitActions(ExecuteContext executeContext, PageDefine pageDefine, TmActivity tmActivity, TmDataState tmDataState, List<TmAction> submitActions) {
        tmPageSubmitService.processBaseData(executeContext,tmActivity,tmDataState,pageDefine);
    }

    @Override
    protected void analysisOperators(ExecuteContext executeContext, PageDefine pageDefine, TmActivity tmActivity, List<TmOperation> operations) {
        tmPageOperationService.createOperations(executeContext,pageDefine, tmActivity, operations);
    }

    @Override
    protected void analysisDataSource(ExecuteContext executeContext, PageDefine pageDefine, TmActivity tmActivity, TmDataState tmDataState, Map<String, TmQueryAction> dataSources, TmDataFilter tmDataFilter) {
        // Marks the page as shown by default, builds its data source set from the activity's data
        // sources, and tags the page with the data state's code.
        pageDefine.setDefaultShow(true);
        DataSourceSetDTO dataSourceSet = tmDataSourceService.analysis(executeContext, dataSources);
        pageDefine.setDataSourceSet(dataSourceSet);
        pageDefine.setDataStateCode(tmDataState.getCode());
    }
}
