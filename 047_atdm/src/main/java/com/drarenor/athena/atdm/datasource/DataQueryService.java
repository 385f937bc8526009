/*
 * Declares the query contract for data sources: paged, sorted and filtered reads over either a
 * whole source set or a single source, each in a plain form and a WithMetaData form, plus row
 * counts. Inputs come either as separate arguments or bundled in a DataQueryDTO. Results come back
 * as QueryResultSet or QueryResult objects, and dealQueryResult and queryInfo take a
 * QueryResultSet back in.
 */
package com.drarenor.athena.atdm.datasource;

import com.drarenor.athena.atdm.datasource.domain.DataSourceProcessor;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.QueryResult;
import com.drarenor.athena.atdm.datasource.domain.QueryResultSet;
import com.drarenor.athena.atdm.datasource.dto.DataQueryDTO;
import com.drarenor.athena.atdm.datasource.dto.DataSourceDTO;
import com.drarenor.athena.atdm.datasource.dto.DataSourceSetDTO;
import com.drarenor.athena.atdm.datasource.dto.PageInfo;

import java.util.List;
import java.util.Map;

public interface DataQueryService {
    /**
     * Both sortInfo and searchInfo are lists of raw maps, so the type fixes none of their keys;
     * each implementation decides what it reads from them.
     */
    QueryResultSet queryWithMetaData(ExecuteContext queryContext, DataSourceSetDTO datasourceSet,
                                     Map<String, Object> parameter,
                                     PageInfo pageInfo, List<Map> sortInfo,
                                     List<Map> searchInfo);

    /**
     * Of the three size overloads, this one takes separate arguments plus a formType; the other
     * two read a DataQueryDTO, one of them with a separately passed source.
     */
    int size(ExecuteContext executeContext, DataSourceDTO datasource, Map<String, Object> parameter,
             String formType);

    int size(DataQueryDTO dataQueryDTO);

    int size(DataQueryDTO dataQueryDTO, DataSourceDTO dataSourceDTO);

    QueryResultSet query(ExecuteContext queryContext, DataSourceSetDTO datasourceSet,
                         Map<String, Object> parameter,
                         PageInfo pageInfo, List<Map> sortInfo, List<Map> searchInfo);

    /**
     * Single-source counterparts of the two set-level queries, returning one QueryResult instead
     * of a QueryResultSet.
     */
    QueryResult querySingleResultWithMetaData(ExecuteContext queryContext, DataSourceDTO datasource,
                                              Map<String, Object> parameter,
                                              PageInfo pageInfo, List<Map> sortInfo,
                                              List<Map> searchInfo);

    QueryResult querySingleResult(ExecuteContext queryContext, DataSourceDTO datasource,
                                  Map<String, Object> parameter,
                                  PageInfo pageInfo, List<Map> sortInfo, List<Map> searchInfo);
    /**
     * Returns counts keyed by string; rowSizeType is also carried as a field of DataQueryDTO.
     */
    Map<String, Integer> getDataSize(ExecuteContext executeContext, DataSourceDTO dataSourceDTO, Map<String, Object> parameter, String rowSizeType);
    /**
     * Returns nothing and takes a processor of the type that judgeAbnormalProcessor returns for a
     * DataQueryDTO.
     */
    void dealQueryResult(QueryResultSet queryResultSet, DataSourceProcessor processor);
    DataSourceProcessor judgeAbnormalProcessor(DataQueryDTO dataQueryDTO);
    void queryInfo(DataQueryDTO dataQueryDTO,QueryResultSet queryResultSet,Map info);
}
