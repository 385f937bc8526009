/*
 * Builds the data source description for a filter under the given name by delegating to the
 * inherited createDataSourceWithoutTask, and returns its result unchanged, so the filter gets none
 * of the extra fields that the general data source analysis copies.
 */
package com.drarenor.athena.uibot.activity.service;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.TmQueryAction;

import org.springframework.stereotype.Service;

/**
 * 过滤数据源分析Service
 */
@Service
public class FilterDataSourceService extends DataSourceAnalysisServiceBase {

    /**
     * 创建过滤数据源信息
     * @param executeContext
     * @param dataSourceName
     * @param tmQueryAction
     * @return
     */
    public DataSourceDTO createFilterDataSource(ExecuteContext executeContext,String dataSourceName,TmQueryAction tmQueryAction){
        DataSourceDTO dataSourceDTO = createDataSourceWithoutTask(executeContext, dataSourceName, tmQueryAction);
        return dataSourceDTO;
    }


}
