/*
 * Registered as the appendSubmitFieldService data-source processor and marked deprecated. Both the
 * metadata hook and the data hook have empty bodies. When the pipeline calls them, the query
 * result, the execute context and the processor are all left exactly as they were.
 */
package com.drarenor.athena.atdm.datasource.process;

import com.drarenor.athena.atdm.datasource.DataSourceProcessService;
import com.drarenor.athena.atdm.datasource.datasource.DataSourceBase;
import com.drarenor.athena.atdm.datasource.datasource.proxy.MetadataService;
import com.drarenor.athena.atdm.datasource.domain.DataSourceProcessor;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.QueryResult;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 提交审核追加处理
 */
@Deprecated
@Service("appendSubmitFieldService")
public class AppendSubmitFieldService implements DataSourceProcessService {
    @Autowired
    MetadataService metadataService;

    @Override
    public void handelMetadata(DataSourceBase dataSourceBase, ExecuteContext executeContext, DataSourceProcessor dataSourceProcessor, QueryResult queryResult) {
    }

    @Override
    public void handelData(DataSourceBase dataSourceBase, ExecuteContext executeContext, DataSourceProcessor dataSourceProcessor, QueryResult queryResult) {
    }
}
