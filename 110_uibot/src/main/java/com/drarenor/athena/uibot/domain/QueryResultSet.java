/*
 * Collects the query results of a page's data sources and marks one of them as the main result.
 * appendData keeps one entry per source name. Lookups scan the list by name. The page-data methods
 * merge every named result into one map keyed by source name, optionally filling missing form keys
 * from field definitions.
 */
package com.drarenor.athena.uibot.domain;

import com.drarenor.athena.uibot.component.domain.AllFields;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;
import org.apache.commons.collections4.CollectionUtils;

/**
 * 页面各数据源的查询结果
 */
@Data
// pageData 由 data 算出，读入时不再并入 data
@JsonIgnoreProperties(value = "pageData", allowGetters = true)
public class QueryResultSet {

    /**
     * Ordered list; get returns the first entry whose name matches, so order decides ties.
     */
    private List<QueryResult> queryResults = new ArrayList<>();

    /**
     * Changed only by the factories or the setter; appendData leaves it alone.
     */
    private QueryResult mainQueryResult;

    public static QueryResultSet empty() {
        // The placeholder result has no source name, so only get(null) finds it and it adds
        // nothing to getPageData.
        QueryResult queryResult = new QueryResult();
        queryResult.setData(new ArrayList<>());
        QueryResultSet queryResultSet = new QueryResultSet();
        queryResultSet.getQueryResults().add(queryResult);
        queryResultSet.setMainQueryResult(queryResult);
        return queryResultSet;
    }

    public static QueryResultSet withData(String dataSourceName, QueryResult queryResult) {
        QueryResultSet queryResultSet = new QueryResultSet();
        // Overwrites the name on the passed result object itself.
        queryResult.setDataSourceName(dataSourceName);
        queryResultSet.getQueryResults().add(queryResult);
        queryResultSet.setMainQueryResult(queryResult);
        return queryResultSet;
    }

    public void appendData(QueryResult queryResult) {
        // Drops any entry with the same name, where a null name matches null. Re-adding a source
        // therefore replaces it and moves it to the end.
        queryResults.removeIf(r -> Objects.equals(r.getDataSourceName(), queryResult.getDataSourceName()));
        queryResults.add(queryResult);
    }

    public boolean contains(String dataSourceName) {
        return get(dataSourceName) != null;
    }

    public QueryResult get(String dataSourceName) {
        for (QueryResult queryResult : queryResults) {
            if (Objects.equals(queryResult.getDataSourceName(), dataSourceName)) {
                return queryResult;
            }
        }
        return null;
    }

    /**
     * 主数据源的名称
     */
    public String getDataSourceNameFromApiResp() {
        return mainQueryResult == null ? null : mainQueryResult.getDataSourceName();
    }

    /**
     * 主数据源的数据
     */
    public List<Map<String, Object>> getQueryResultData() {
        // Returns the main result's own list when present, so edits to it change the stored rows.
        return mainQueryResult == null || mainQueryResult.getData() == null ? new ArrayList<>() : mainQueryResult.getData();
    }

    /**
     * 页面数据: 数据源名称 -> 数据；单笔结果给对象，多笔给数组
     */
    public Map<String, Object> getPageData() {
        Map<String, Object> pageData = new HashMap<>();
        for (QueryResult queryResult : queryResults) {
            if (queryResult.getDataSourceName() == null) {
                continue;
            }
            if (queryResult.isSingle()) {
                // A single result contributes its first row or an empty map; if two entries share
                // a name, the later one stays in the map.
                pageData.put(queryResult.getDataSourceName(), CollectionUtils.isEmpty(queryResult.getData()) ? new HashMap<>() : queryResult.getData().get(0));
            } else {
                pageData.put(queryResult.getDataSourceName(), queryResult.getData() == null ? new ArrayList<>() : queryResult.getData());
            }
        }
        return pageData;
    }

    /**
     * 页面数据，表单的单笔结果以字段补齐缺少的键
     */
    public Map<String, Object> getPageData(List<AllFields> allFields) {
        Map<String, Object> pageData = getPageData();
        if (CollectionUtils.isEmpty(allFields)) {
            return pageData;
        }
        for (Map.Entry<String, Object> entry : pageData.entrySet()) {
            // Only map values, meaning single results, are filled; list values are skipped.
            if (entry.getValue() instanceof Map) {
                Map<String, Object> single = (Map<String, Object>) entry.getValue();
                for (AllFields field : allFields) {
                    if (field.getName() != null && !single.containsKey(field.getName())) {
                        // A missing key gets an empty list for array, an empty map for object and
                        // an empty string otherwise, e.g. an absent field qty of type number gives
                        // qty="". The row map is the one stored in the QueryResult, so the filled
                        // keys remain there.
                        single.put(field.getName(), "array".equals(field.getDataType()) ? new ArrayList<>() : ("object".equals(field.getDataType()) ? new HashMap<>() : ""));
                    }
                }
            }
        }
        return pageData;
    }

    public Map<String, Map<String, Integer>> getPageDataIndex() {
        Map<String, Map<String, Integer>> pageDataIndex = new HashMap<>();
        for (QueryResult queryResult : queryResults) {
            // Sources without a name or without a built index are left out.
            if (queryResult.getDataSourceName() != null && queryResult.getDataKeyIndex() != null) {
                pageDataIndex.put(queryResult.getDataSourceName(), queryResult.getDataKeyIndex());
            }
        }
        return pageDataIndex;
    }

    public Map<String, List<String>> getPageDataKeys() {
        Map<String, List<String>> pageDataKeys = new HashMap<>();
        for (QueryResult queryResult : queryResults) {
            if (queryResult.getDataSourceName() != null && queryResult.getDataKeys() != null) {
                pageDataKeys.put(queryResult.getDataSourceName(), queryResult.getDataKeys());
            }
        }
        return pageDataKeys;
    }
}
