/*
 * Gathers the query results of a page's data sources, at most one per data source name, and marks
 * one of them as the main result. Lookups go by name with a linear scan. The page methods build
 * name-keyed maps of rows, row indexes and key fields from the held results.
 */
package com.drarenor.athena.atdm.datasource.domain;

import lombok.Data;
import org.apache.commons.collections.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 页面各数据源的查询结果
 */
@Data
public class QueryResultSet {

    /**
     * It starts as an empty list, so appends and lookups work on a new set without null checks.
     */
    private List<QueryResult> queryResults = new ArrayList<>();

    private QueryResult mainQueryResult;

    public static QueryResultSet empty() {
        return new QueryResultSet();
    }

    public static QueryResultSet withData(String mainDataSourceName, List<QueryResult> queryResults) {
        QueryResultSet queryResultSet = new QueryResultSet();
        if (queryResults != null) {
            for (QueryResult queryResult : queryResults) {
                // Going through appendData means a later result with the same name replaces the
                // earlier one.
                queryResultSet.appendData(queryResult);
            }
        }
        QueryResult main = queryResultSet.get(mainDataSourceName);
        // An unknown or null main name falls back to the first result held; an empty set keeps
        // main null.
        if (main == null && !queryResultSet.getQueryResults().isEmpty()) {
            main = queryResultSet.getQueryResults().get(0);
        }
        queryResultSet.setMainQueryResult(main);
        return queryResultSet;
    }

    public void appendData(QueryResult queryResult) {
        if (queryResult == null) {
            return;
        }
        // The replacement goes to the end of the list, so the order follows the last append for
        // each name.
        queryResults.removeIf(r -> Objects.equals(r.getDataSourceName(), queryResult.getDataSourceName()));
        queryResults.add(queryResult);
    }

    public boolean contains(String dataSourceName) {
        return get(dataSourceName) != null;
    }

    public QueryResult get(String dataSourceName) {
        for (QueryResult queryResult : queryResults) {
            if (Objects.equals(queryResult.getDataSourceName(), dataSourceName)) {
                // Objects.equals lets a null name match a result whose name is null.
                return queryResult;
            }
        }
        return null;
    }

    /**
     * 页面数据: 数据源名称 -> 数据；单笔结果给对象，多笔给数组
     */
    public Map<String, Object> getPageData() {
        Map<String, Object> pageData = new HashMap<>();
        for (QueryResult queryResult : queryResults) {
            // Unnamed results are skipped, since a single null key could hold only one of them.
            if (queryResult.getDataSourceName() == null) {
                continue;
            }
            if (queryResult.isSingle()) {
                // As in QueryResult.getPageData, a single result with no rows becomes an empty
                // map.
                pageData.put(queryResult.getDataSourceName(), CollectionUtils.isEmpty(queryResult.getData()) ? new HashMap<>() : queryResult.getData().get(0));
            } else {
                pageData.put(queryResult.getDataSourceName(), queryResult.getData() == null ? new ArrayList<>() : queryResult.getData());
            }
        }
        return pageData;
    }

    public Map<String, Map<String, Integer>> getPageDataIndex() {
        Map<String, Map<String, Integer>> pageDataIndex = new HashMap<>();
        for (QueryResult queryResult : queryResults) {
            // Results that have no index yet, for example before initializeDataKey, are left out.
            if (queryResult.getDataSourceName() != null && queryResult.getDataKeyIndex() != null) {
                pageDataIndex.put(queryResult.getDataSourceName(), queryResult.getDataKeyIndex());
            }
        }
        return pageDataIndex;
    }

    public Map<String, List<String>> getPageDataKeys() {
        Map<String, List<String>> pageDataKeys = new HashMap<>();
        for (QueryResult queryResult : queryResults) {
            // The result's own key list is put into the map, so changes to it show through in both
            // places.
            if (queryResult.getDataSourceName() != null && queryResult.getDataKeys() != null) {
                pageDataKeys.put(queryResult.getDataSourceName(), queryResult.getDataKeys());
            }
        }
        return pageDataKeys;
    }
}
