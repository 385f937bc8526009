/*
 * Groups one or more data sources behind a single query call and merges their results into one
 * QueryResultSet named by mainDatasource. A lone source is queried on the calling thread, while
 * two or more go through ParallelQueryTaskUtils, and failures there are rethrown as
 * BusinessException. After the query, each processor whose active point is "executeCompleted" is
 * looked up as a Spring bean and runs on the merged set in list order. Finally every row of the
 * page data is stamped with the common status field.
 */
package com.drarenor.athena.atdm.datasource.datasource;

import cn.hutool.core.map.MapUtil;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.atdm.constant.ErrorCodeEnum;
import com.drarenor.athena.atdm.datasource.BuildPageDataProcessService;
import com.drarenor.athena.atdm.datasource.domain.DataSourceProcessor;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.QueryAction;
import com.drarenor.athena.atdm.datasource.domain.QueryResult;
import com.drarenor.athena.atdm.datasource.domain.QueryResultSet;
import com.drarenor.athena.atdm.datasource.dto.PageInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import lombok.Data;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据源
 */
@Data
public class DataSourceSet {
    private Logger logger = LoggerFactory.getLogger(DataSourceSet.class);

    /**
     * Fields written into every row map by appendCommonField. putAll overwrites any existing
     * "uibot_data_status" value in a row.
     */
    public static final Map<String,Object> COMMON_FIELD_MAP = MapUtil.builder(new HashMap<String,Object>())
        .put("uibot_data_status","not-changed")
        .build();
    /**
     * 数据源，多个时并行查询
     */
    private List<DataSourceBase> dataSourceList;

    /**
     * 数据来源,最终查询结果集返回结果时使用
     */
    private String mainDatasource;
    /**
     * 数据处理处理器
     */
    private List<DataSourceProcessor> dataProcess;

    public DataSourceSet() {
    }

    /**
     * Builds a set holding just the given source; mainDatasource and dataProcess stay null, so no
     * processors run until they are set.
     */
    public static DataSourceSet create(DataSourceBase dataSourceBase) {
        DataSourceSet dataSourceSet = new DataSourceSet();
        List<DataSourceBase> dataSourceList = new ArrayList<>();
        dataSourceList.add(dataSourceBase);
        dataSourceSet.setDataSourceList(dataSourceList);
        return dataSourceSet;
    }

    /**
     * Creates the list on first use so sets built with the no-arg constructor can be appended to.
     * Returns this for chaining, and duplicates are not checked.
     */
    public DataSourceSet append(DataSourceBase dataSourceBase) {
        if (dataSourceList == null) {
            dataSourceList = new ArrayList<>();
        }
        dataSourceList.add(dataSourceBase);
        return this;
    }

    /**
     * Same flow as query, but each source also loads its metadata. Parallel failures use error
     * code NUM_500_0047 instead of NUM_500_0046.
     */
    public QueryResultSet queryWithMetaData(ExecuteContext executeContext, Map<String, Object> parameter, PageInfo pageInfo, List<Map> sortInfo, List<Map> searchInfo) {
        if (CollectionUtils.isEmpty(dataSourceList)) {
            return QueryResultSet.empty();
        }
        List<QueryResult> queryResults = new ArrayList<>();
        if (dataSourceList.size() == 1) {
            queryResults.add(dataSourceList.get(0).queryWithMetaData(executeContext, parameter,pageInfo,sortInfo,searchInfo));
        } else {
            try {
                queryResults = ParallelQueryTaskUtils.queryWithMetaData(executeContext, parameter, dataSourceList,pageInfo,sortInfo,searchInfo);
            } catch (ExecutionException | TimeoutException | InterruptedException e) {
                // A BusinessException thrown inside a worker arrives wrapped as the cause, so it
                // is unwrapped to keep its own error code for the caller.
                if (e.getCause() instanceof BusinessException) {
                    throw (BusinessException) e.getCause();
                }
                logger.error("多线程处理出问题:",e);
                throw BusinessException.create(ErrorCodeEnum.NUM_500_0047.getErrCode(),
                    "多线程处理出问题",e);

            }
        }
        QueryResultSet queryResultSet = getQueryResultSet(executeContext, queryResults);
        return queryResultSet;
    }

    /**
     * An empty or null source list returns QueryResultSet.empty() without running processors or
     * stamping common fields.
     */
    public QueryResultSet query(ExecuteContext executeContext, Map<String, Object> parameter, PageInfo pageInfo, List<Map> sortInfo, List<Map> searchInfo) {
        if (CollectionUtils.isEmpty(dataSourceList)) {
            return QueryResultSet.empty();
        }
        List<QueryResult> queryResults = new ArrayList<>();
        if (dataSourceList.size() == 1) {
            queryResults.add(dataSourceList.get(0).query(executeContext, parameter,pageInfo,sortInfo,searchInfo));
        } else {
            try {
                queryResults = ParallelQueryTaskUtils.query(executeContext, parameter, dataSourceList,pageInfo,sortInfo,searchInfo);
            } catch (ExecutionException | TimeoutException | InterruptedException e) {
                if (e.getCause() instanceof BusinessException) {
                    throw (BusinessException) e.getCause();
                }
                logger.error("多线程处理出问题:",e);
                throw BusinessException.create(ErrorCodeEnum.NUM_500_0046.getErrCode(),
                    "多线程处理出问题",e);
            }
        }
        QueryResultSet queryResultSet = getQueryResultSet(executeContext, queryResults);
        return queryResultSet;
    }

    /**
     * Processors run before appendCommonField, so any rows they add to the page data also receive
     * the common field.
     */
    private QueryResultSet getQueryResultSet(ExecuteContext executeContext, List<QueryResult> queryResults) {
        QueryResultSet queryResultSet = QueryResultSet.withData(this.mainDatasource, queryResults);
        if (CollectionUtils.isNotEmpty(dataProcess)) {
            for (DataSourceProcessor dataSourceProcessor : dataProcess) {
                if ("executeCompleted".equals(dataSourceProcessor.getActivePoint())) {
                    // The bean is found by the name in serviceName and cast, so that bean must
                    // implement BuildPageDataProcessService or the cast throws ClassCastException.
                    BuildPageDataProcessService buildPageDataProcessService = (BuildPageDataProcessService) SpringUtil.tryGetBean(dataSourceProcessor.getServiceName());
                    buildPageDataProcessService.handelPageData(executeContext, dataSourceProcessor, queryResultSet);
                }
            }
        }
        appendCommonField(queryResultSet.getPageData());
        return queryResultSet;
    }

    /**
     * Mutates the page data in place. A List value is treated as rows, and each element must be a
     * Map or the cast throws. A Map value is treated as a single row, and values of any other type
     * are left untouched.
     */
    private void appendCommonField(Map<String, Object> pageData) {
        if(MapUtils.isEmpty(pageData)){
            return;
        }
        Object dataList;
        for (Object o : pageData.values()) {
            dataList = o;
            if (dataList instanceof List) {
                List rowDataList = (List)dataList;
                Map rowDataMap;
                for (Object rowData : rowDataList) {
                    rowDataMap = (Map)rowData;
                    rowDataMap.putAll(COMMON_FIELD_MAP);
                }
            } else if (dataList instanceof Map) {
                Map rowDataMap = (Map)dataList;
                rowDataMap.putAll(COMMON_FIELD_MAP);
            }
        }
    }

    @JsonIgnore
    public String getFirstActionId(){
        if(CollectionUtils.isEmpty(dataSourceList)){
            return null;
        }
        return dataSourceList.get(0).getActionId();
    }

    @JsonIgnore
    public boolean isEmpty(){
        return CollectionUtils.isEmpty(dataSourceList);
    }

    @JsonIgnore
    public DataSourceBase getFirstDataQuery(){
        if(CollectionUtils.isEmpty(dataSourceList)){
            return null;
        }
        return dataSourceList.get(0);
    }

    @JsonIgnore
    public QueryAction getFirstAction() {
        if (CollectionUtils.isEmpty(dataSourceList)) {
            return null;
        }
        return dataSourceList.get(0).getAction();
    }
}
