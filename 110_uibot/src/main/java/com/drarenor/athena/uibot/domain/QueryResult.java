/*
 * Holds one data source's rows, with optional metadata and a data-key index. It presents them as
 * page data keyed by the source name: one object for single results, a list otherwise.
 */
package com.drarenor.athena.uibot.domain;

import com.drarenor.athena.uibot.metadata.domain.ApiMetadataCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * 一个数据源的查询结果
 */
@Data
// pageData 由 data 算出，读入时不再并入 data
@JsonIgnoreProperties(value = "pageData", allowGetters = true)
public class QueryResult {

    private String dataSourceName;

    private List<Map<String, Object>> data;

    private ApiMetadataCollection apiMetadataCollection;

    /**
     * 数据主键 -> 行号
     */
    private Map<String, Integer> dataKeyIndex;

    private List<String> dataKeys;

    private Double totalResults;

    private boolean hasNext;

    /**
     * 单笔数据(表单)
     */
    private boolean single;

    /**
     * Wraps the map as a one-row list and marks the result single, so getPageData yields that map
     * itself instead of a list.
     */
    public static QueryResult withSingleData(String dataSourceName, Map<String, Object> data) {
        QueryResult queryResult = new QueryResult();
        queryResult.setDataSourceName(dataSourceName);
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(data);
        queryResult.setData(list);
        queryResult.setSingle(true);
        return queryResult;
    }

    public QueryResult withMetaData(ApiMetadataCollection apiMetadataCollection) {
        this.apiMetadataCollection = apiMetadataCollection;
        return this;
    }

    public void resetData(List<Map<String, Object>> data) {
        this.data = data;
        if (dataKeys != null) {
            Map<String, Integer> index = new HashMap<>();
            // The index is rebuilt only when dataKeys is set. Rows lacking __DATA_KEY are skipped
            // and a repeated key keeps the later row, e.g. keys a, b, a give {a=2, b=1}.
            for (int i = 0; i < data.size(); i++) {
                Object key = data.get(i).get("__DATA_KEY");
                if (key != null) {
                    index.put(String.valueOf(key), i);
                }
            }
            this.dataKeyIndex = index;
        }
    }

    public int size() {
        return data == null ? 0 : data.size();
    }

    /**
     * 页面数据: 数据源名称 -> 单笔为对象，多笔为数组
     */
    public Map<String, Object> getPageData() {
        Map<String, Object> pageData = new HashMap<>();
        if (dataSourceName != null) {
            // A single result with no rows yields an empty map, and a list result with null data
            // yields an empty list; with no source name the map stays empty.
            pageData.put(dataSourceName, single ? (data == null || data.isEmpty() ? new HashMap<>() : data.get(0)) : (data == null ? new ArrayList<>() : data));
        }
        return pageData;
    }
}
