/*
 * Defines a single hook that receives the execute context, a processor definition and the combined
 * query result set, so it can post-process page data.
 */
package com.drarenor.athena.atdm.datasource;

import com.drarenor.athena.atdm.datasource.domain.DataSourceProcessor;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.QueryResultSet;

/**
 * 页面数据全部查询完成后的加工服务
 */
public interface BuildPageDataProcessService {

    void handelPageData(ExecuteContext executeContext, DataSourceProcessor dataSourceProcessor, QueryResultSet queryResultSet);
}
