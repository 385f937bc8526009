package com.drarenor.athena.atdm.datasource.datasource;

import com.drarenor.athena.atdm.datasource.domain.DataSourceProcessor;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.QueryResult;

/**
 * Hooks run against one data source's query result; one handles its metadata and the other its row
 * data, both taking the processor config that selected them.
 */
public interface DataSourceProcessService {
    /**
     * 元数据处理
     * @param dataSourceBase
     * @param executeContext
     * @param dataSourceProcessor
     * @param queryResult
     */
    void handelMetadata(DataSourceBase dataSourceBase, ExecuteContext executeContext, DataSourceProcessor dataSourceProcessor, QueryResult queryResult);

    /**
     * 数据处理
     * @param dataSourceBase
     * @param executeContext
     * @param dataSourceProcessor
     * @param queryResult
     */
    void handelData(DataSourceBase dataSourceBase, ExecuteContext executeContext, DataSourceProcessor dataSourceProcessor, QueryResult queryResult);

}
