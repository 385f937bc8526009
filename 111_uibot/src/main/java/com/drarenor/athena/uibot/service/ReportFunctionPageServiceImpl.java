/*
 * Builds a parameter page from an activity and page definition. The analyzer first turns the
 * activity and page codes into a FunctionPageDefine. That define is tagged with the category and,
 * when one is given, a numeric unique id. The define's action id then selects API metadata for the
 * request locale. Only metadata that has response fields lets the page builder run, and the
 * builder is fed an empty placeholder result; in any other case the method ends in a business
 * exception.
 */
package com.drarenor.athena.uibot.service;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.constant.ErrorCodeEnum;
import com.drarenor.athena.uibot.domain.QueryResult;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.metadata.MetadataService;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadataCollection;
import com.drarenor.athena.uibot.util.ExceptionMessageUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportFunctionPageServiceImpl implements ReportFunctionPageService {

    @Autowired
    private MetadataService metadataService;

    @Autowired
    private ExcelFunctionPageDefineAnalyzer excelFunctionPageDefineAnalyzer;
    @Autowired
    private ExcelFunctionPageBuilder excelFunctionPageBuilder;
    @Autowired
    private ExceptionMessageUtils exceptionMessageUtils;


    @Override
    public Map<String, Object> createParameterPage(ExecuteContext executeContext,String activityCode, String pageCode,String category,String id) {
        FunctionPageDefine functionPageDefine = excelFunctionPageDefineAnalyzer.analysis(executeContext,activityCode,pageCode);
        functionPageDefine.setCategory(category);
        if(StringUtils.isNotEmpty(id)){
            // Long.valueOf throws NumberFormatException for a non-numeric id, so a value such as
            // "12a" fails here before any metadata lookup happens.
            functionPageDefine.setUniqueId(Long.valueOf(id));
        }

        // Stays empty unless the metadata check below passes, and it is only handed to the builder
        // after being replaced.
        QueryResultSet queryResultSet = QueryResultSet.empty();
        ApiMetadata apiMetadata = metadataService.getMetadata(executeContext.getLocale(), functionPageDefine.getActionId());
        if(apiMetadata != null && !CollectionUtils.isEmpty(apiMetadata.getResponseFields())) {
            // The result carries no data, only an empty map under allInfo, with the looked-up
            // metadata attached as the master entry of its collection.
            QueryResult queryResult = QueryResult.withSingleData("allInfo", new HashMap<>());
            ApiMetadataCollection apiMetadataCollection = new ApiMetadataCollection();
            apiMetadataCollection.setMasterApiMetadata(apiMetadata);
            queryResult.setApiMetadataCollection(apiMetadataCollection);
            queryResultSet = QueryResultSet.withData("allInfo", queryResult);

            Map<String, Object> stringObjectMap = excelFunctionPageBuilder.createFunctionPage(executeContext, queryResultSet, functionPageDefine);
            return stringObjectMap;
        }

        // The message is two localized fragments, read in the default locale rather than the
        // request locale, placed around the action id that had no usable metadata.
        String message = exceptionMessageUtils.getMessageWithDefaultLocale("exception.num.10005") + functionPageDefine.getActionId() + exceptionMessageUtils.getMessageWithDefaultLocale("exception.num.10006");
        throw BusinessException.create(ErrorCodeEnum.AFC_BUILD_FUNCTION_PAGE.getErrCode(), message);
    }
}
