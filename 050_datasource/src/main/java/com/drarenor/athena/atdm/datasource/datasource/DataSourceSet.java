/*
 * Runs a group of data sources and shapes their combined output into one QueryResultSet. A single
 * source is queried on the calling thread, and several are queried in parallel through
 * ParallelQueryTaskUtils. The results are wrapped under the main data source name. Next, every
 * configured processor whose active point is "executeCompleted" is run against the wrapped set.
 * Last, a status field is stamped onto the page-data rows. For app type 5 that field comes from
 * the execute context and nested lists are walked recursively; otherwise only top-level rows get
 * the fixed default field.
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
import com.drarenor.athena.atdm.datasource.dto.DataStatus;
import com.drarenor.athena.atdm.datasource.dto.PageInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class DataSourceSet {

    private Logger logger = LoggerFactory.getLogger(DataSourceSet.class);
    /**
     * Default status field merged into rows by putAll. Rows receive copies of its entry, so this
     * shared map is only read here.
     */
    public static final Map<String, Object> COMMON_FIELD_MAP = MapUtil.builder(new HashMap<String, Object>()).put("uibot_data_status","not-changed").build();

    /**
     * Order matters: index 0 is what every getFirst accessor reports, and a one-element list is
     * queried on the calling thread instead of in parallel.
     */
    private List<DataSourceBase> dataSourceList;
    /**
     * Passed to QueryResultSet.withData to tell the result set which result is the main one.
     */
    private String mainDatasource;
    /**
     * Processors run after results are wrapped; only those whose active point is
     * "executeCompleted" are used here.
     */
    private List<DataSourceProcessor> dataProcess;
    /**
     * Starts a set holding one data source; further sources can be chained with append.
     */
    public static DataSourceSet create(DataSourceBase dataSourceBase){
        DataSourceSet dataSourceSet = new DataSourceSet();
        List<DataSourceBase> dataSourceList = new ArrayList<>();
        dataSourceList.add(dataSourceBase);
        dataSourceSet.setDataSourceList(dataSourceList);

        return dataSourceSet;
    }

    /**
     * Creates the list lazily so append works on a set built with the no-argument constructor;
     * returns this for chaining.
     */
    public DataSourceSet append(DataSourceBase dataSourceBase){
        if(dataSourceList == null){
            this.dataSourceList = new ArrayList<>();
        }
        dataSourceList.add(dataSourceBase);
        return this;
    }

    /**
     * Same flow as query, except each source also loads metadata, and a parallel failure is
     * reported with error code 0047 instead of 0046.
     */
    public QueryResultSet queryWithMetaData(ExecuteContext executeContext, Map<String, Object> parameter, PageInfo pageInfo, List<Map> sortInfo, List<Map> searchInfo){
        if(CollectionUtils.isEmpty(dataSourceList)){
            return QueryResultSet.empty();
        }
        List<QueryResult> queryResults = new ArrayList<>();
        // A single source skips the parallel helper and its checked exceptions, so any error it
        // throws reaches the caller directly.
        if(dataSourceList.size() == 1){
            queryResults.add(dataSourceList.get(0).queryWithMetaData(executeContext, parameter, pageInfo, sortInfo, searchInfo));
        }else {
            try {
                //并行查找单据数据
                queryResults = ParallelQueryTaskUtils.queryWithMetaData(executeContext, parameter, dataSourceList, pageInfo, sortInfo, searchInfo);
            } catch (ExecutionException | TimeoutException | InterruptedException e) {
                // A business error thrown inside a worker arrives as the cause of the wrapper
                // exception. Rethrowing the cause keeps its own error code instead of the generic
                // multithread error.
                if(e.getCause() instanceof BusinessException){
                    throw (BusinessException)e.getCause();
                }
                logger.error("多线程处理出问题:",e);
                throw BusinessException.create(ErrorCodeEnum.NUM_500_0047.getErrCode(), "多线程处理出问题", e);
            }
        }

        QueryResultSet queryResultSet = getQueryResultSet(executeContext, queryResults);
        return queryResultSet;
    }

    /**
     * A null or empty source list returns an empty result set at once, so no processors run and no
     * fields are added.
     */
    public QueryResultSet query(ExecuteContext executeContext, Map<String, Object> parameter, PageInfo pageInfo, List<Map> sortInfo, List<Map> searchInfo){
        if(CollectionUtils.isEmpty(dataSourceList)){
            return QueryResultSet.empty();
        }
        List<QueryResult> queryResults = new ArrayList<>();
        if(dataSourceList.size() == 1) {
            queryResults.add(dataSourceList.get(0).query(executeContext, parameter, pageInfo, sortInfo, searchInfo));
        } else {
            try {
                //并行查询单据数据
                queryResults = ParallelQueryTaskUtils.query(executeContext, parameter, dataSourceList, pageInfo, sortInfo, searchInfo);
            } catch (ExecutionException | TimeoutException | InterruptedException e) {
                if (e.getCause() instanceof BusinessException) {
                    throw (BusinessException) e.getCause();
                }
                logger.error("多线程处理出问题:", e);
                throw BusinessException.create(ErrorCodeEnum.NUM_500_0046.getErrCode(), "多线程处理出问题", e);
            }
        }
        QueryResultSet queryResultSet = getQueryResultSet(executeContext,queryResults);
        return queryResultSet;
    }

    /**
     * Processors run before the status field is added, so rows a processor places into the page
     * data are also stamped.
     */
    private QueryResultSet getQueryResultSet(ExecuteContext executeContext, List<QueryResult> queryResults) {
        QueryResultSet queryResultSet = QueryResultSet.withData(mainDatasource,queryResults);
        //执行数据处理器
        if(CollectionUtils.isNotEmpty(dataProcess)){
            for (DataSourceProcessor dataSourceProcessor : dataProcess) {
                if("executeCompleted".equals(dataSourceProcessor.getActivePoint())){
                    // The processor's service name must resolve to a bean of type
                    // BuildPageDataProcessService for this cast to succeed.
                    BuildPageDataProcessService buildPageDataProcessService = (BuildPageDataProcessService) SpringUtil.tryGetBean(dataSourceProcessor.getServiceName());
                    buildPageDataProcessService.handelPageData(executeContext,dataSourceProcessor, queryResultSet);
                }
            }
        }

        //为结果集的每一行添加通用字段
        Integer appType = null != executeContext ? executeContext.getAppType() : null;
        // Example: with data status key "k", notChanged "n" and newData "c", edit type "copy"
        // gives each row k="c" and any other edit type gives k="n". A blank key or blank chosen
        // value leaves fieldMap empty, so the default field is used instead.
        if(null != appType && appType == 5){
            Map<String, Object> fieldMap = new HashMap<>();
            String key = Optional.ofNullable(executeContext.getDataStatus()).map(DataStatus::getKey).orElse(null);
            boolean isCopy = "copy".equals(executeContext.getEditType());
            String value = Optional.ofNullable(executeContext.getDataStatus()).map(ds -> isCopy ? ds.getNewData() : ds.getNotChanged()).orElse(null);
            if (StringUtils.isNotBlank(key) && StringUtils.isNotBlank(value)) {
                fieldMap.put(key, value);
            }
            appendCommonField4Two(queryResultSet.getPageData(),fieldMap);
        }else {
            appendCommonField(queryResultSet.getPageData());
        }
        return queryResultSet;
    }

    /**
     * Each list value is treated as rows, and each element is cast to Map. A map value counts as a
     * single row. Lists nested inside rows are not visited on this path.
     */
    private void appendCommonField(Map<String, Object> pageData) {
        if(MapUtils.isEmpty(pageData)){
            return;
        }
        //循环遍历, 判断是否为list 或 map, 然后为每行记录添加字段
        for (Object dataList : pageData.values()) {
            if(dataList instanceof List){
                List rowDataList = (List)dataList;
                for (Object rowData : rowDataList) {
                    Map rowDataMap = (Map)rowData;
                    rowDataMap.putAll(COMMON_FIELD_MAP);
                }
            }else if(dataList instanceof Map){
                Map rowDataMap = (Map)dataList;
                rowDataMap.putAll(COMMON_FIELD_MAP);
            }
        }
    }
    /**
     * When fieldMap is empty, falls back to COMMON_FIELD_MAP before walking each page-data value.
     */
    private static void appendCommonField4Two(Map<String, Object> pageData, Map<String, Object> fieldMap) {
        if (MapUtils.isEmpty(pageData)) {
            return;
        }

        Map<String, Object> effectiveFieldMap = MapUtils.isNotEmpty(fieldMap) ? fieldMap : COMMON_FIELD_MAP;

        for (Object data : pageData.values()) {
            processData(data, effectiveFieldMap);
        }
    }

    /**
     * A map gets the fields and then each of its list values is descended. In a list, map items
     * get the fields and have their list values descended, nested lists are descended, and other
     * items are skipped. Example: {"detail":[{"a":1}]} stamps both the outer map and the inner
     * row.
     */
    private static void processData(Object data, Map<String, Object> effectiveFieldMap) {
        if (data instanceof Map) {
            Map<String, Object> mapData = (Map<String, Object>) data;
            mapData.putAll(effectiveFieldMap);

            for (Object value : mapData.values()) {
                if (value instanceof List) {
                    processData(value, effectiveFieldMap);
                }
            }
        } else if (data instanceof List) {
            for (Object item : (List<?>) data) {
                if (item instanceof Map) {
                    Map<String, Object> mapItem = (Map<String, Object>) item;
                    mapItem.putAll(effectiveFieldMap);

                    for (Object innerValue : mapItem.values()) {
                        if (innerValue instanceof List) {
                            processData(innerValue, effectiveFieldMap);
                        }
                    }
                } else if (item instanceof List) {
                    processData(item, effectiveFieldMap);
                }
            }
        }
    }


    /**
     * Returns the action id of the first data source, or null when there are none.
     */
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

    /**
     * Returns the action of the first data source, or null when the list is null or empty.
     */
    @JsonIgnore
    public QueryAction getFirstAction(){
        if(CollectionUtils.isEmpty(dataSourceList)){
            return null;
        }
        return dataSourceList.get(0).getAction();
    }

}
