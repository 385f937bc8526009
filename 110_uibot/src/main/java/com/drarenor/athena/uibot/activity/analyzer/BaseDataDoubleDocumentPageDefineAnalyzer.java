/*
 * Builds page definitions for a double-document base-data activity. It loads the activity from the
 * theme map service and passes it to the inherited createPageDefines, which calls back into the
 * protected hooks below. analysis may first rewrite the context's page code to "basic-data", and
 * the hooks read the same context, so that rewrite also decides editability in analysisBaseInfo.
 * analysisDataSource stores the data source set and turns on default display, and
 * analysisSubmitActions relies on both. The recycle flag on the context retypes data sources and
 * suppresses operations, and tree configuration is handed to the tree-document analyzer bean.
 */
package com.drarenor.athena.uibot.activity.analyzer;

import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.DoubleDocumentPageDefine;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.TmAction;
import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.activity.domain.TmDataFilter;
import com.drarenor.athena.uibot.activity.domain.TmDataState;
import com.drarenor.athena.uibot.activity.domain.TmOperation;
import com.drarenor.athena.uibot.activity.domain.TmPage;
import com.drarenor.athena.uibot.activity.domain.TmQueryAction;
import com.drarenor.athena.uibot.activity.domain.TmTreeConfig;
import com.drarenor.athena.uibot.activity.parser.BaseDataDoubleCombineSubmitActionParser;
import com.drarenor.athena.uibot.activity.service.GeneralDataSourceService;
import com.drarenor.athena.uibot.activity.service.TmPageOperationService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BaseDataDoubleDocumentPageDefineAnalyzer extends AbstractPageDefineAnalyzer<DoubleDocumentPageDefine> {

    @Autowired
    private ThemeMapService themeMapService;

    @Autowired
    private GeneralDataSourceService generalDataSourceService;

    @Autowired
    private TmPageOperationService tmPageOperationService;

    /**
     * Fetches the activity for the current page code. The page code is changed to "basic-data" and
     * the activity fetched again in two cases: the activity has no pages, or its pages lack all
     * four of show-data properties, submit actions, data source name and grid config. Any one of
     * those four being present keeps the first result.
     */
    public List<DoubleDocumentPageDefine> analysis(ExecuteContext executeContext) {
        TmActivity tmActivity = themeMapService.getActivityWithoutTaskId(executeContext.getPageCode(), executeContext.getTmActivityId(), executeContext.getLocale());
        if (tmActivity.getPages() == null ||
                tmActivity.getPages() != null && tmActivity.getPages().getShowDataProperties() == null &&
                        tmActivity.getPages().getSubmitActions() == null && tmActivity.getPages().getDataSourceName() == null && tmActivity.getPages().getGridConfig() == null) {
            // Set on the context itself, so later reads of the page code, including the canEdit
            // rules in analysisBaseInfo, see "basic-data".
            executeContext.setPageCode("basic-data");
            tmActivity = themeMapService.getActivityWithoutTaskId(executeContext.getPageCode(), executeContext.getTmActivityId(), executeContext.getLocale());
        }
        executeContext.appendTmActivityInfo(tmActivity);
        return super.createPageDefines(executeContext, tmActivity);
    }

    @Override
    protected void analysisDataSource(ExecuteContext executeContext, DoubleDocumentPageDefine pageDefine, TmActivity tmActivity, TmDataState tmDataState, Map<String, TmQueryAction> dataSources, TmDataFilter tmDataFilter) {
        // Set unconditionally, and analysisSubmitActions builds actions only while this flag is
        // true.
        pageDefine.setDefaultShow(true);
        DataSourceSetDTO dataSourceSet = generalDataSourceService.analysis(executeContext, dataSources);
        // A null recycle flag counts as not recycle, and a null set skips the retyping.
        if (BooleanUtils.isTrue(executeContext.getIsRecycle()) && dataSourceSet != null) {
            for (DataSourceDTO dataSourceDTO : dataSourceSet.getDataSourceList()) {
                dataSourceDTO.setType("RECYCLE");
            }
        }
        pageDefine.setDataSourceSet(dataSourceSet);
        pageDefine.setDataStateCode(tmDataState.getCode());
    }

    @Override
    protected DoubleDocumentPageDefine createNewPageDefine() {
        return new DoubleDocumentPageDefine();
    }

    @Override
    protected ExecuteContext createNewContext(ExecuteContext oldExecuteContext) {
        return oldExecuteContext.clone();
    }

    @Override
    protected void analysisSubmitActions(ExecuteContext executeContext, DoubleDocumentPageDefine pageDefine, TmActivity tmActivity, TmDataState dataState, List<TmAction> submitActions) {
        // This reads the data source set stored in analysisDataSource, so that step must run
        // first. A null set gives no main data source name.
        String mainDataSourceName = pageDefine.getDataSourceSet() == null ? null : pageDefine.getDataSourceSet().getMainDatasource();
        // Nothing is set unless default display is on and at least one submit action exists. The
        // parsed actions are copied into a fresh list whose first entry becomes the default, so
        // with three parsed actions only the first gets defaultAction true. An empty parse still
        // stores an empty list and the data state's submit type and multiple-select merge.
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
        // The parser bean is looked up by name on every call, and init hands it the context, data
        // state and main data source name before parse receives the actions.
        BaseDataDoubleCombineSubmitActionParser parser = SpringUtil.getBean("baseDataDoubleCombineSubmitActionParser", BaseDataDoubleCombineSubmitActionParser.class);
        parser.init(executeContext, dataState, mainDataSourceName);
        return parser.parse(submitActions);
    }

    @Override
    protected void analysisOperators(ExecuteContext executeContext, DoubleDocumentPageDefine pageDefine, TmActivity tmActivity, List<TmOperation> operations) {
        // The explicit null test is needed because BooleanUtils.isFalse returns false for null.
        // With it, a missing flag is treated like false and still gets operations, and only a true
        // flag skips them.
        if (null == executeContext.getIsRecycle() || BooleanUtils.isFalse(executeContext.getIsRecycle())) {
            tmPageOperationService.createOperations(executeContext, pageDefine, tmActivity, operations);
        }
    }

    @Override
    protected void analysisBaseInfo(ExecuteContext executeContext, DoubleDocumentPageDefine pageDefine, TmActivity tmActivity, TmPage tmPage) {
        // When show-data properties exist, "edit_type" is appended to the list after it is set on
        // the page define. A missing status flag becomes false.
        pageDefine.setDatamap(tmActivity.getDatamap());
        pageDefine.setExplanation(tmPage.getExplanation());
        if (tmPage.getShowDataProperties() != null) {
            pageDefine.setShowDataProperties(tmPage.getShowDataProperties());
            pageDefine.getShowDataProperties().add("edit_type");
        }
        if (tmPage.getStatusFlag() != null) {
            pageDefine.setStatusFlag(tmPage.getStatusFlag());
        } else {
            pageDefine.setStatusFlag(false);
        }
        pageDefine.setDataSourceName(tmPage.getDataSourceName());

        // The branches are tried in order and the first match wins. basic-data with
        // DOUBLE-DOCUMENT hits the first branch and ends false, never reaching the last one.
        // edit-page with DOUBLE-DOCUMENT ends true. Any pair that matches no branch leaves canEdit
        // unchanged.
        if (("browse-page".equals(executeContext.getPageCode()) || "basic-data".equals(executeContext.getPageCode())) && ("DOUBLE-DOCUMENT".equals(executeContext.getCategory()) || "RECYCLE".equals(executeContext.getCategory()))) {
            pageDefine.setCanEdit(false);
        } else if ("basic-data".equals(executeContext.getPageCode()) && ("SIGN-DOCUMENT".equals(executeContext.getCategory()) ||
                "TREEDATA-SINGLE-DOCUMENT".equals(executeContext.getCategory()) ||
                "SINGLE-DOCUMENT".equals(executeContext.getCategory()))) {
            pageDefine.setCanEdit(true);
        } else if (("edit-page".equals(executeContext.getPageCode()) || "basic-data".equals(executeContext.getPageCode())) && "DOUBLE-DOCUMENT".equals(executeContext.getCategory())) {
            pageDefine.setCanEdit(true);
        }
    }

    @Override
    protected void analysisTreeConfig(ExecuteContext executeContext, DoubleDocumentPageDefine pageDefine, TmTreeConfig tmTreeConfig) {
        // Delegates to the BaseDataTreeDocumentPageDefineAnalyzer bean, fetched from the Spring
        // context on each call, and the inner-layout hook below does the same.
        SpringUtil.getBean(BaseDataTreeDocumentPageDefineAnalyzer.class).analysisTreeConfig(executeContext, pageDefine, tmTreeConfig);
    }

    @Override
    protected void analysisTreeConfigInner(ExecuteContext executeContext, DoubleDocumentPageDefine pageDefine, List<AbstractComponent> layoutList) {
        SpringUtil.getBean(BaseDataTreeDocumentPageDefineAnalyzer.class).analysisTreeConfigInner(executeContext, pageDefine, layoutList);
    }
}
