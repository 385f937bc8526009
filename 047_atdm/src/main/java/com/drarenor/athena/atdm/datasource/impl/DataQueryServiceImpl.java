/*
 * Answers data queries by turning data-source DTOs into executable DataSourceSet or DataSourceBase
 * objects through DataSourceConverter, then delegating querying, metadata querying, counting and
 * size statistics to them. When conversion yields null, each method returns an empty result, zero
 * or zeroed counts instead of querying. Filtering out consistent rows takes two steps:
 * judgeAbnormalProcessor picks the processor that carries an abnormal business-key list, and
 * dealQueryResult passes it to the uniformity processor to cut the main result down. queryInfo
 * then copies paging facts from the main result into a caller-supplied map.
 */
package com.drarenor.athena.atdm.datasource.impl;

import com.drarenor.athena.atdm.datasource.DataQueryService;
import com.drarenor.athena.atdm.datasource.datasource.DataQuery;
import com.drarenor.athena.atdm.datasource.datasource.DataSourceBase;
import com.drarenor.athena.atdm.datasource.datasource.DataSourceSet;
import com.drarenor.athena.atdm.datasource.datasource.converter.DataSourceConverter;
import com.drarenor.athena.atdm.datasource.domain.DataSourceProcessor;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.QueryResult;
import com.drarenor.athena.atdm.datasource.domain.QueryResultSet;
import com.drarenor.athena.atdm.datasource.dto.DataQueryDTO;
import com.drarenor.athena.atdm.datasource.dto.DataSourceDTO;
import com.drarenor.athena.atdm.datasource.dto.DataSourceSetDTO;
import com.drarenor.athena.atdm.datasource.dto.PageInfo;
import com.drarenor.athena.atdm.datasource.process.dataUniformity.DataUnfiormityProcessor;
import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 按数据源定义查询数据
 */
@Service
public class DataQueryServiceImpl implements DataQueryService {

    /**
     * Compares main rows against a processor; in this class it is used only by dealQueryResult.
     */
    @Autowired
    private DataUnfiormityProcessor dataUnfiormityProcessor;

    @Override
    public QueryResultSet queryWithMetaData(ExecuteContext queryContext, DataSourceSetDTO datasourceSet, Map<String, Object> parameter,
                                            PageInfo pageInfo, List<Map> sortInfo, List<Map> searchInfo) {
        // A null conversion means there is no usable definition, so an empty result set is
        // returned without querying.
        DataSourceSet dataSourceSet = DataSourceConverter.convert(datasourceSet);
        if (dataSourceSet == null) {
            return QueryResultSet.empty();
        }
        return dataSourceSet.queryWithMetaData(queryContext, parameter, pageInfo, sortInfo, searchInfo);
    }

    @Override
    public int size(ExecuteContext executeContext, DataSourceDTO datasource, Map<String, Object> parameter, String formType) {
        // Every single-source conversion in this class passes true as the second argument.
        DataSourceBase dataSourceBase = DataSourceConverter.convert(datasource, true);
        // formType becomes the query's rowSizeType; paging, sort and search info stay unset in
        // this query.
        return dataSourceBase == null ? 0 : dataSourceBase.size(DataQuery.builder().executeContext(executeContext).parameter(parameter).rowSizeType(formType).build());
    }

    @Override
    public int size(DataQueryDTO dataQueryDTO) {
        // Counts against the DTO's own data source; the two-argument overload lets callers reuse
        // the same query settings against another source.
        return size(dataQueryDTO, dataQueryDTO.getDataSource());
    }

    @Override
    public int size(DataQueryDTO dataQueryDTO, DataSourceDTO dataSourceDTO) {
        DataSourceBase dataSourceBase = DataSourceConverter.convert(dataSourceDTO, true);
        if (dataSourceBase == null) {
            return 0;
        }
        // Unlike the four-argument size, this copies paging, sort, search info and rowSizeType
        // from the DTO into the query.
        return dataSourceBase.size(DataQuery.builder().executeContext(dataQueryDTO.getExecuteContext()).parameter(dataQueryDTO.getParameter())
                .pageInfo(dataQueryDTO.getPageInfo()).sortInfo(dataQueryDTO.getSortInfo()).searchInfo(dataQueryDTO.getSearchInfo())
                .rowSizeType(dataQueryDTO.getRowSizeType()).build());
    }

    @Override
    public QueryResultSet query(ExecuteContext queryContext, DataSourceSetDTO datasourceSet, Map<String, Object> parameter,
                                PageInfo pageInfo, List<Map> sortInfo, List<Map> searchInfo) {
        DataSourceSet dataSourceSet = DataSourceConverter.convert(datasourceSet);
        if (dataSourceSet == null) {
            return QueryResultSet.empty();
        }
        return dataSourceSet.query(queryContext, parameter, pageInfo, sortInfo, searchInfo);
    }

    @Override
    public QueryResult querySingleResultWithMetaData(ExecuteContext queryContext, DataSourceDTO datasource, Map<String, Object> parameter,
                                                     PageInfo pageInfo, List<Map> sortInfo, List<Map> searchInfo) {
        DataSourceBase dataSourceBase = DataSourceConverter.convert(datasource, true);
        if (dataSourceBase == null) {
            return QueryResult.empty(null);
        }
        // The two single-result methods differ only in which DataSourceBase method they call; both
        // return an empty QueryResult when conversion fails.
        return dataSourceBase.queryWithMetaData(queryContext, parameter, pageInfo, sortInfo, searchInfo);
    }

    @Override
    public QueryResult querySingleResult(ExecuteContext queryContext, DataSourceDTO datasource, Map<String, Object> parameter,
                                         PageInfo pageInfo, List<Map> sortInfo, List<Map> searchInfo) {
        DataSourceBase dataSourceBase = DataSourceConverter.convert(datasource, true);
        if (dataSourceBase == null) {
            return QueryResult.empty(null);
        }
        return dataSourceBase.query(queryContext, parameter, pageInfo, sortInfo, searchInfo);
    }

    @Override
    public Map<String, Integer> getDataSize(ExecuteContext executeContext, DataSourceDTO dataSourceDTO, Map<String, Object> parameter, String rowSizeType) {
        DataSourceBase dataSourceBase = DataSourceConverter.convert(dataSourceDTO, true);
        if (dataSourceBase == null) {
            // The fallback map has the keys size and abnormalSize, both set to zero.
            Map<String, Integer> empty = new HashMap<>();
            empty.put("size", 0);
            empty.put("abnormalSize", 0);
            return empty;
        }
        return dataSourceBase.getDataSize(executeContext, parameter, rowSizeType);
    }

    /**
     * 有不一致数据的处理器时，主数据只保留不一致的数据
     */
    @Override
    public void dealQueryResult(QueryResultSet queryResultSet, DataSourceProcessor processor) {
        // No filtering happens without a processor or without a main result; queryResultSet itself
        // must be non-null.
        if (processor == null || queryResultSet.getMainQueryResult() == null) {
            return;
        }
        QueryResult main = queryResultSet.getMainQueryResult();
        // The result is a Set, so equal rows appear once, and the list built from it follows the
        // set's iteration order.
        Set<Map<String, Object>> abnormalData = dataUnfiormityProcessor.comparisonData(main.getData(), processor);
        // Only the main result's data is replaced in place; other results in the set keep their
        // rows.
        main.resetData(new ArrayList<>(abnormalData));
    }

    /**
     * 数据源集合的处理器中带有不一致业务主键清单的那个
     */
    @Override
    public DataSourceProcessor judgeAbnormalProcessor(DataQueryDTO dataQueryDTO) {
        DataSourceSetDTO dataSourceSet = dataQueryDTO.getDataSourceSet();
        // A missing set or an empty processor list returns null, which dealQueryResult treats as
        // no filtering.
        if (dataSourceSet == null || CollectionUtils.isEmpty(dataSourceSet.getDataProcess())) {
            return null;
        }
        // Processors are checked in list order and the first with a non-empty abnormal key list
        // wins; with A having an empty list and B two keys, B is returned.
        for (DataSourceProcessor processor : dataSourceSet.getDataProcess()) {
            if (CollectionUtils.isNotEmpty(processor.getAbnormalBkList())) {
                return processor;
            }
        }
        return null;
    }

    @Override
    public void queryInfo(DataQueryDTO dataQueryDTO, QueryResultSet queryResultSet, Map info) {
        QueryResult main = queryResultSet.getMainQueryResult();
        // Without a main result, hasNext is false and totalResults is 0.
        info.put("hasNext", main != null && main.isHasNext());
        // totalResults is the larger of the reported total and the rows held: a total of 0 with 15
        // loaded rows reports 15, a total of 120 with a 15-row page reports 120.
        info.put("totalResults", main == null ? 0 : Math.max(main.getTotalResults(), main.size()));
    }
}
