/*
 * Builds page definitions for a base-data activity. analysis loads the activity for the context's
 * page code with no fallback and passes it to the inherited createPageDefines, which drives the
 * hooks below. analysisDataSource stores the data sources, turns on default display and records
 * query search info, and analysisSubmitActions reads both the display flag and the stored set.
 * Unlike the double-document analyzer, operations are built in recycle mode too, and the canEdit
 * rules run as separate checks after the inherited base info.
 */
package com.drarenor.athena.uibot.activity.analyzer;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.uibot.activity.ExecuteContext;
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
import com.drarenor.athena.uibot.domain.ActionSearchInfoMapping;
import com.drarenor.athena.uibot.env.EnvProperties;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.BooleanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BaseDataPageDefineAnalyzer extends AbstractPageDefineAnalyzer<PageDefine> {

    @Autowired
    private ThemeMapService themeMapService;
    @Autowired
    private GeneralDataSourceService generalDataSourceService;
    @Autowired
    private TmPageOperationService tmPageOperationService;

    @Autowired
    private EnvProperties envProperties;

    public List<PageDefine> analysis(ExecuteContext executeContext) {
        TmActivity tmActivity = themeMapService.getActivityWithoutTaskId(executeContext.getPageCode(), executeContext.getTmActivityId(), executeContext.getLocale());
        executeContext.appendTmActivityInfo(tmActivity);
        return super.createPageDefines(executeContext, tmActivity);
    }

    @Override
    protected void analysisDataSource(ExecuteContext executeContext, PageDefine pageDefine, TmActivity tmActivity, TmDataState tmDataState, Map<String, TmQueryAction> dataSources, TmDataFilter tmDataFilter) {
        pageDefine.setDefaultShow(true);
        DataSourceSetDTO dataSourceSet = generalDataSourceService.analysis(executeContext, dataSources);
        // Recycle mode retypes every data source to "RECYCLE". A null flag counts as not recycle,
        // and a null set skips the retyping.
        if (BooleanUtils.isTrue(executeContext.getIsRecycle()) && dataSourceSet != null) {
            for (DataSourceDTO dataSourceDTO : dataSourceSet.getDataSourceList()) {
                dataSourceDTO.setType("RECYCLE");
            }
        }
        //================ query action search info =======================
        for (Map.Entry<String, TmQueryAction> tmQueryActionEntry : dataSources.entrySet()) {
            TmQueryAction queryAction = tmQueryActionEntry.getValue();
            List<ActionSearchInfoMapping> list = queryAction.getSearchInfos();
            if (null != list && !list.isEmpty()) {
                String listJson = JsonUtils.objectToString(list);
                List resultObj = JsonUtils.jsonToListObject(listJson, Map.class);
                pageDefine.setSearchInfo(resultObj);
            }
        }
        //================ query action search info end =======================
        pageDefine.setDataSourceSet(dataSourceSet);
        pageDefine.setDataStateCode(tmDataState.getCode());
    }

    @Override
    protected PageDefine createNewPageDefine() {
        return new PageDefine();
    }


    @Override
    protected ExecuteContext createNewContext(ExecuteContext oldExecuteContext) {
        return oldExecuteContext.clone();
    }

    @Override
    protected void analysisSubmitActions(ExecuteContext executeContext, PageDefine pageDefine, TmActivity tmActivity, TmDataState dataState, List<TmAction> submitActions) {
        // This reads the data source set stored in analysisDataSource, so that step must run
        // first. A null set gives no main data source name.
        String mainDataSourceName = pageDefine.getDataSourceSet() == null ? null : pageDefine.getDataSourceSet().getMainDatasource();
        // Runs only with default display on and at least one submit action. The first parsed
        // action becomes the default. An empty parse still stores an empty list, plus the submit
        // type and multiple-select merge.
        if (pageDefine.isDefaultShow() && CollectionUtils.isNotEmpty(submitActions)) {
            List<SubmitAction> actionsList = new ArrayList<>();
            List<SubmitAction> tmpSubmitActions = analysisBaseDataSubmitActions(executeContext, mainDataSourceName, dataState, submitActions);
            if (CollectionUtils.isNotEmpty(tmpSubmitActions)) {
                actionsList.addAll(tmpSubmitActions);
            }
            if (actionsList.size() > 0) {
                actionsList.get(0).setDefaultAction(true);
            }
            pageDefine.setSubmitActions(actionsList);
            pageDefine.setSubmitType(dataState.getSubmitType());
            pageDefine.setMultipleSelectMerge(dataState.getMultipleSelectMerge());
        }

    }

    private List<SubmitAction> analysisBaseDataSubmitActions(ExecuteContext executeContext, String mainDataSourceName, TmDataState dataState, List<TmAction> submitActions) {
        // The named parser bean is fetched per call, and init feeds it the context, data state and
        // main data source name before parse gets the actions.
        BaseDataCombineSubmitActionParser parser = SpringUtil.getBean("baseDataCombineSubmitActionParser", BaseDataCombineSubmitActionParser.class);
        parser.init(executeContext, dataState, mainDataSourceName);
        return parser.parse(submitActions);
    }

    private boolean isRecycleSubmitAction(TmAction tmSubmitAction) {
        // True only when extendParas is non-empty and its "applyToRecycle" entry is Boolean TRUE.
        // A missing entry gives false, while a non-Boolean value fails the cast with
        // ClassCastException.
        return MapUtils.isNotEmpty(tmSubmitAction.getExtendParas()) && BooleanUtils.isTrue((Boolean) tmSubmitAction.getExtendParas().get("applyToRecycle"));
    }

    @Override
    protected void analysisOperators(ExecuteContext executeContext, PageDefine pageDefine, TmActivity tmActivity, List<TmOperation> operations) {
        // Operations are created whatever the recycle flag says.
        tmPageOperationService.createOperations(executeContext, pageDefine, tmActivity, operations);
    }

    @Override
    protected void analysisBaseInfo(ExecuteContext executeContext, PageDefine pageDefine, TmActivity tmActivity, TmPage tmPage) {
        // The inherited base info is filled in first, then three independent checks follow, so a
        // later match overrides an earlier one. For basic-data with DOUBLE-DOCUMENT the first
        // check sets false and the third sets true, ending true. browse-page with RECYCLE ends
        // false. A pair that matches none keeps whatever the inherited step set.
        super.analysisBaseInfo(executeContext, pageDefine, tmActivity, tmPage);
        if (("browse-page".equals(executeContext.getPageCode()) || "basic-data".equals(executeContext.getPageCode())) && ("DOUBLE-DOCUMENT".equals(executeContext.getCategory()) || "RECYCLE".equals(executeContext.getCategory()))) {
            pageDefine.setCanEdit(false);
        }
        if ("basic-data".equals(executeContext.getPageCode()) && ("SIGN-DOCUMENT".equals(executeContext.getCategory()) ||
                "TREEDATA-SINGLE-DOCUMENT".equals(executeContext.getCategory()) ||
                "SINGLE-DOCUMENT".equals(executeContext.getCategory()))) {
            pageDefine.setCanEdit(true);
        }
        if (("edit-page".equals(executeContext.getPageCode()) || "basic-data".equals(executeContext.getPageCode())) && "DOUBLE-DOCUMENT".equals(executeContext.getCategory())) {
            pageDefine.setCanEdit(true);
        }
    }
}
