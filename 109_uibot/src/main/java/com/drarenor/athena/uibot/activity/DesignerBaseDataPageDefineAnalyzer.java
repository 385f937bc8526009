/*
 * Builds base-data designer pages, one per data state. analysis loads the activity from the
 * designer service, marks the context as designer and passes it to the shared build, and each page
 * then works on a cloned context. Data source analysis forces every page to default-show and marks
 * the sources in recycle contexts. Submit actions are parsed only for default-shown pages, using
 * the main data source found during data source analysis. Operations are skipped in recycle
 * contexts, and whether a page is editable depends on the page code and category.
 */
package com.drarenor.athena.uibot.activity;

import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.TmAction;
import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.activity.domain.TmDataFilter;
import com.drarenor.athena.uibot.activity.domain.TmDataState;
import com.drarenor.athena.uibot.activity.domain.TmOperation;
import com.drarenor.athena.uibot.activity.domain.TmPage;
import com.drarenor.athena.uibot.activity.domain.TmQueryAction;
import com.drarenor.athena.uibot.activity.parser.BaseDataCombineSubmitActionParser;
import com.drarenor.athena.uibot.activity.service.GeneralDataSourceService;
import com.drarenor.athena.uibot.activity.service.TmPageOperationService;
import com.drarenor.athena.uibot.support.adp.AthenaDesignerService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 适用于基资: 组装PageDefine
 */

@Service
public class DesignerBaseDataPageDefineAnalyzer extends DesignerAbstractPageDefineAnalyzer<PageDefine> {
    @Resource
    private AthenaDesignerService athenaDesignerService;

    @Autowired
    private GeneralDataSourceService generalDataSourceService;
    @Autowired
    private TmPageOperationService tmPageOperationService;

    /**
     * The context must already hold the page code, activity id and locale, because these are used
     * to load the activity. Its activity info and designer flag are set before the build starts.
     */
    public List<PageDefine> analysis(ExecuteContext executeContext) {

        TmActivity tmActivity = athenaDesignerService.getActivityWithoutTaskId(executeContext.getPageCode(),
                executeContext.getTmActivityId(), executeContext.getLocale());

        executeContext.appendTmActivityInfo(tmActivity);
        executeContext.setIsDesigner(true);
        return super.createPageDefines(executeContext, tmActivity);
    }


    @Override
    protected PageDefine createNewPageDefine() {
        return new PageDefine();
    }

    /**
     * Cloning gives each data state's page its own context, so the data state code set for one
     * page is not overwritten by the next.
     */
    @Override
    protected ExecuteContext createNewContext(ExecuteContext oldExecuteContext) {
        return oldExecuteContext.clone();
    }

    @Override
    protected void analysisSubmitActions(ExecuteContext executeContext, PageDefine pageDefine, TmActivity tmActivity, TmDataState dataState, List<TmAction> submitActions) {

        // The data source set comes from analysisDataSource. When the activity has no data sources,
        // getDataSourceSet() is never filled in for this page and there is no main data source.
        String mainDataSourceName = pageDefine.getDataSourceSet() == null ? null : pageDefine.getDataSourceSet().getMainDatasource();
        // 默认态才需要设置submitActions
        if(pageDefine.isDefaultShow() && CollectionUtils.isNotEmpty(submitActions)){
            List<SubmitAction> actionsList = new ArrayList<>();
            // 解析TmDataState下的SubmitActions
            List<SubmitAction> tmpSubmitActions = analysisBaseDataSubmitActions(executeContext, mainDataSourceName, dataState, submitActions);
            if (CollectionUtils.isNotEmpty(tmpSubmitActions)){
                actionsList.addAll(tmpSubmitActions);
            }
            // 第一个提交动作设为默认动作
            if(!actionsList.isEmpty()) {
                actionsList.get(0).setDefaultAction(true);
            }
            pageDefine.setSubmitActions(actionsList);
            // The submit type and merge flag are set again here. This keeps them in place even
            // when the activity had no data sources and the base build never set them.
            pageDefine.setSubmitType(dataState.getSubmitType());
            pageDefine.setMultipleSelectMerge(dataState.getMultipleSelectMerge());
        }
    }

    private List<SubmitAction> analysisBaseDataSubmitActions(ExecuteContext executeContext, String mainDataSourceName, TmDataState dataState, List<TmAction> submitActions) {
        // The parser is looked up from Spring by bean name on each call. It must be initialised
        // with the context, data state and main data source before parse runs.
        BaseDataCombineSubmitActionParser parser = SpringUtil.getBean("baseDataCombineSubmitActionParser", BaseDataCombineSubmitActionParser.class);
        // 解析InitAction,组装成actions,解析SubmitAction,放到submitActions下的actions
        parser.init(executeContext, dataState, mainDataSourceName);
        return parser.parse(submitActions);

    }

    @Override
    protected void analysisOperators(ExecuteContext executeContext, PageDefine pageDefine, TmActivity tmActivity, List<TmOperation> operations) {
        // Operations are built only when the recycle flag is null or false, so a recycle context
        // gets none.
        if (null == executeContext.getIsRecycle() || BooleanUtils.isFalse(executeContext.getIsRecycle())) {
            tmPageOperationService.createOperations(executeContext, pageDefine, tmActivity, operations);
        }
    }

    @Override
    protected void analysisDataSource(ExecuteContext executeContext, PageDefine pageDefine, TmActivity tmActivity, TmDataState tmDataState, Map<String, TmQueryAction> dataSources, TmDataFilter tmDataFilter) {
        // Always marks the page as default-shown, overriding the filter's defaultFilter. As a
        // result, with several data states and data sources present, every page passes the
        // defaultShow check in analysisSubmitActions.
        pageDefine.setDefaultShow(true);
        DataSourceSetDTO dataSourceSet = generalDataSourceService.analysis(executeContext, dataSources);
        // In a recycle context, each data source's type becomes RECYCLE; a null set is left as it
        // is.
        if (BooleanUtils.isTrue(executeContext.getIsRecycle()) && dataSourceSet != null) {
            for (DataSourceDTO dataSourceDTO : dataSourceSet.getDataSourceList()) {
                dataSourceDTO.setType("RECYCLE");
            }
        }
        pageDefine.setDataSourceSet(dataSourceSet);
        pageDefine.setDataStateCode(tmDataState.getCode());
    }

    /**
     * The edit rules run in order, and later rules win. browse-page or basic-data with
     * DOUBLE-DOCUMENT or RECYCLE turns editing off. basic-data with a single-document category
     * turns it on. edit-page or basic-data with DOUBLE-DOCUMENT turns it on. So basic-data with
     * DOUBLE-DOCUMENT ends up editable, while browse-page with DOUBLE-DOCUMENT does not; any other
     * combination leaves canEdit unchanged.
     */
    @Override
    protected void analysisBaseInfo(ExecuteContext executeContext, PageDefine pageDefine, TmActivity tmActivity, TmPage tmPage) {
        // 原始信息获取
        super.analysisBaseInfo(executeContext, pageDefine, tmActivity, tmPage);

        // 双档主档-可编辑, 子档-不可编辑
        // 单档-可编辑
        // 回收站-不可编辑
        // 基础资料-双档主档-可编辑
        //          双档子档-不可编辑
        //          单档-可编辑
        if ("browse-page".equals(executeContext.getPageCode()) || "basic-data".equals(executeContext.getPageCode())) {
            if ("DOUBLE-DOCUMENT".equals(executeContext.getCategory())
                    || "RECYCLE".equals(executeContext.getCategory())) {
                pageDefine.setCanEdit(false);
            }
        }
        // 单档分页和树形结构属性可编辑
        if ("basic-data".equals(executeContext.getPageCode())) {
            if ("SIGN-DOCUMENT".equals(executeContext.getCategory()) ||
                    "TREEDATA-SINGLE-DOCUMENT".equals(executeContext.getCategory()) ||
                    "SINGLE-DOCUMENT".equals(executeContext.getCategory())) {
                pageDefine.setCanEdit(true);
            }
        }
        // edit-page双档是主子档属性可编辑
        // basic-data双档是主档属性可编辑
        if (("edit-page".equals(executeContext.getPageCode()) || "basic-data".equals(executeContext.getPageCode()))
                && "DOUBLE-DOCUMENT".equals(executeContext.getCategory())) {
            pageDefine.setCanEdit(true);
        }

    }
}
