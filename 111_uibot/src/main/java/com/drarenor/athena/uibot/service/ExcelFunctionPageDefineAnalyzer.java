/*
 * Analyses a theme-map activity into a FunctionPageDefine for the Excel function page by
 * overriding the base analyzer's hooks. analysis loads the activity, records it on the context,
 * and keeps the first page definition from createPageDefines. The data source hook reduces each
 * query action to one non-array source named allInfo, the root name that ExcelFunctionPageBuilder
 * gives the response metadata. The base info hook carries the page's reference report parameters
 * over for the builder to turn into reference components.
 */
package com.drarenor.athena.uibot.service;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.analyzer.AbstractPageDefineAnalyzer;
import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.TmAction;
import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.activity.domain.TmDataFilter;
import com.drarenor.athena.uibot.activity.domain.TmDataState;
import com.drarenor.athena.uibot.activity.domain.TmOperation;
import com.drarenor.athena.uibot.activity.domain.TmPage;
import com.drarenor.athena.uibot.activity.domain.TmQueryAction;
import com.drarenor.athena.uibot.activity.service.TmPageOperationService;
import com.drarenor.athena.uibot.constant.ErrorCodeEnum;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;
import com.drarenor.athena.uibot.util.ExceptionMessageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description: 分析函数页面
 */
@Service
public class ExcelFunctionPageDefineAnalyzer extends AbstractPageDefineAnalyzer<FunctionPageDefine> {

    @Autowired
    private ThemeMapService themeMapService;
    @Autowired
    TmPageOperationService tmPageOperationService;
    @Autowired
    ExceptionMessageUtils exceptionMessageUtils;

    /**
     * The activity is looked up without a task id in the context's locale, and only the first page
     * definition is returned.
     */
    public FunctionPageDefine analysis(ExecuteContext executeContext, String tmActivityId, String pageCode) {
        TmActivity tmActivity = themeMapService.getActivityWithoutTaskId(pageCode,tmActivityId, executeContext.getLocale());
        executeContext.appendTmActivityInfo(tmActivity);
        return super.createPageDefines(executeContext, tmActivity).get(0);
    }


    @Override
    protected void analysisDataSource(ExecuteContext executeContext, FunctionPageDefine pageDefine, TmActivity tmActivity, TmDataState tmDataState, Map<String, TmQueryAction> dataSources, TmDataFilter tmDataFilter) {
        // Each entry that has an action id replaces the whole data source set and the action id,
        // so with several entries the last one iterated wins. An entry with a null action or a
        // blank action id aborts with error 10002, and a null or empty map leaves only the data
        // state code set.
        if (dataSources != null && MapUtils.isNotEmpty(dataSources)) {
            for (Map.Entry<String, TmQueryAction> stringTmQueryActionEntry : dataSources.entrySet()) {
                if (stringTmQueryActionEntry.getValue() != null && !StringUtils.isEmpty(stringTmQueryActionEntry.getValue().getActionId())) {
                    DataSourceSetDTO dataSourceSetDTO = new DataSourceSetDTO();
                    pageDefine.setDataSourceSet(dataSourceSetDTO);
                    DataSourceDTO dataSourceDTO = new DataSourceDTO();
                    dataSourceDTO.setActionId(stringTmQueryActionEntry.getValue().getActionId());
                    // The one source is marked as not an array and is also made the main data
                    // source under the same allInfo name.
                    dataSourceDTO.setNotArray(true);
                    dataSourceDTO.setName("allInfo");
                    dataSourceSetDTO.setDataSourceList(new ArrayList<>());
                    dataSourceSetDTO.getDataSourceList().add(dataSourceDTO);
                    dataSourceSetDTO.setMainDatasource("allInfo");
                    pageDefine.setActionId(stringTmQueryActionEntry.getValue().getActionId());
                } else {
                    throw BusinessException.create(ErrorCodeEnum.AFC_NUM_10002.getErrCode(), exceptionMessageUtils.getMessageWithDefaultLocale("exception.num.10002"));
                }
            }
        }
        // This runs even when there are no data sources, so tmDataState must not be null.
        pageDefine.setDataStateCode(tmDataState.getCode());
    }




    @Override
    protected FunctionPageDefine createNewPageDefine() {
        return new FunctionPageDefine();
    }

    /**
     * Works on a clone of the caller's context instead of the caller's instance.
     */
    protected ExecuteContext createNewContext(ExecuteContext oldExecuteContext) {
        return oldExecuteContext.clone();
    }

    @Override
    protected void analysisSubmitActions(ExecuteContext executeContext, FunctionPageDefine pageDefine, TmActivity tmActivity, TmDataState dataState, List<TmAction> submitActions) {

    }


    @Override
    protected void analysisOperators(ExecuteContext executeContext, FunctionPageDefine pageDefine, TmActivity tmActivity, List<TmOperation> operations) {
        // Operation handling is delegated entirely to TmPageOperationService.
        tmPageOperationService.createOperations(executeContext, pageDefine, tmActivity, operations);
    }


    @Override
    protected void analysisBaseInfo(ExecuteContext executeContext, FunctionPageDefine pageDefine, TmActivity tmActivity, TmPage tmPage) {
        // A missing pages entry is rejected with error 10003 before anything is set. The reference
        // report parameters copied below are the ones
        // ExcelFunctionPageBuilder.resetComponentToReference later applies.
        if(tmActivity.getPages()==null){
            throw BusinessException.create(ErrorCodeEnum.AFC_NUM_10003.getErrCode(), exceptionMessageUtils.getMessageWithDefaultLocale("exception.num.10003"));
        }
        // Pages of this type are always marked editable.
        pageDefine.setCanEdit(true);
        pageDefine.setReferenceReportParameters(tmActivity.getPages().getReferenceReportParameters());
    }
}
