package com.drarenor.athena.atdm.datasource;

import com.drarenor.athena.atdm.datasource.datasource.DataSourceBase;
import com.drarenor.athena.atdm.datasource.domain.DataSourceProcessor;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.QueryResult;

/**
 * <p>
 *     数据处理service
 *
 **/
public interface DataSourceProcessService {

  //处理元数据
  public void handelMetadata(DataSourceBase dataSource, ExecuteContext executeContext,
      DataSourceProcessor dataSourceProcessor, QueryResult queryResult);


  //处理data
  public void handelData(DataSourceBase dataSource, ExecuteContext executeContext,
      DataSourceProcessor dataSourceProcessor, QueryResult queryResult);

}
