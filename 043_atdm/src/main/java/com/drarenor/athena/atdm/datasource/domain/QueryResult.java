/*
 * Holds one data source's rows along with its metadata, paging values and a row index keyed by a
 * composite data key. Factory methods create empty, multi-row or single-row results.
 * initializeDataKey then trims the rows to the limit, writes a key into each row and builds
 * dataKeyIndex, which keySize and the result set's page index rely on. getPageData returns the
 * rows under the data source name, as one object for a single result and as a list otherwise.
 */
package com.drarenor.athena.atdm.datasource.domain;

import com.drarenor.athena.atdm.UiBotConstants;
import lombok.Data;
import org.apache.commons.collections.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个数据源的查询结果
 */
@Data
public class QueryResult {

    private String dataSourceName;

    /**
     * It starts as an empty list so that withSingleData can add its row directly.
     */
    private List<Map<String, Object>> data = new ArrayList<>();

    private ApiMetadataCollection apiMetadataCollection;

    /**
     * 数据主键 -> 行号
     */
    private Map<String, Integer> dataKeyIndex;

    private List<String> dataKeys;

    private Integer limit;

    private int totalResults;

    private boolean hasNext;

    /**
     * 单笔数据(表单)
     */
    private boolean single;

    public static QueryResult empty(String dataSourceName) {
        QueryResult queryResult = new QueryResult();
        queryResult.setDataSourceName(dataSourceName);
        return queryResult;
    }

    public static QueryResult withData(String dataSourceName, List<Map<String, Object>> data) {
        QueryResult queryResult = empty(dataSourceName);
        if (data != null) {
            // Null data keeps the fresh empty list instead of replacing it with null.
            queryResult.setData(data);
        }
        return queryResult;
    }

    public static QueryResult withSingleData(String dataSourceName, Map<String, Object> data) {
        QueryResult queryResult = empty(dataSourceName);
        if (data != null) {
            // A null row leaves the list empty, and getPageData then gives an empty map for the
            // single object.
            queryResult.getData().add(data);
        }
        queryResult.setSingle(true);
        return queryResult;
    }

    public QueryResult withMetaData(ApiMetadataCollection apiMetadataCollection) {
        this.apiMetadataCollection = apiMetadataCollection;
        return this;
    }

    /**
     * 按limit截取数据，并按dataKeys给每行生成__DATA_KEY及其行号索引
     */
    public void initializeDataKey() {
        if (data == null) {
            data = new ArrayList<>();
        }
        if (limit != null && limit > 0 && data.size() > limit) {
            // The sublist is copied so the trimmed list no longer shares storage with the
            // original. For example, limit 2 on five rows keeps rows 0 and 1.
            data = new ArrayList<>(data.subList(0, limit));
        }
        Map<String, Integer> index = new LinkedHashMap<>();
        for (int i = 0; i < data.size(); i++) {
            Map<String, Object> row = data.get(i);
            if (row == null) {
                continue;
            }
            if (CollectionUtils.isNotEmpty(dataKeys)) {
                StringBuilder key = new StringBuilder();
                for (String dataKey : dataKeys) {
                    // Each value is followed by ";", so keys [id, no] on a row {id: 7, no: "A"}
                    // give "7;A;", and a missing value prints as "null;".
                    key.append(row.get(dataKey)).append(";");
                }
                // The key is written into the row map itself, so anyone holding the row sees it.
                row.put(UiBotConstants.DATA_SOURCE_DATA_KEY, key.toString());
            }
            // When dataKeys is empty, a key already stored in the row is still indexed.
            Object key = row.get(UiBotConstants.DATA_SOURCE_DATA_KEY);
            // The first row with a given key wins, so a duplicate keeps the earliest row number
            // and keySize counts distinct keys.
            if (key != null && !index.containsKey(key.toString())) {
                index.put(key.toString(), i);
            }
        }
        this.dataKeyIndex = index;
    }

    /**
     * 数据源名称 -> 数据；单笔结果给对象，多笔给数组
     */
    public Map<String, Object> getPageData() {
        Map<String, Object> pageData = new HashMap<>();
        if (single) {
            pageData.put(dataSourceName, CollectionUtils.isEmpty(data) ? new HashMap<>() : data.get(0));
        } else {
            pageData.put(dataSourceName, data == null ? new ArrayList<>() : data);
        }
        return pageData;
    }

    /**
     * 替换数据并按dataKeys重建行号索引
     */
    public void resetData(List<Map<String, Object>> data) {
        this.data = data;
        // Row numbers are positions in the new list, so the index has to be rebuilt with the data.
        initializeDataKey();
    }

    /**
     * 追加另一个结果的数据(并集)
     */
    public void appendData(QueryResult other) {
        if (other == null || other.getData() == null) {
            return;
        }
        if (this.data == null) {
            this.data = new ArrayList<>();
        }
        // Rows are appended as they are; dataKeyIndex is not rebuilt until initializeDataKey runs
        // again.
        this.data.addAll(other.getData());
    }

    public int size() {
        return data == null ? 0 : data.size();
    }

    public int keySize() {
        if (dataKeyIndex == null || CollectionUtils.isEmpty(dataKeys)) {
            // With no index or no key fields, every row counts, null rows included.
            return size();
        }
        return dataKeyIndex.size();
    }

    /**
     * 不一致数据(数据一致性处理器标记了bkKeys的行)笔数
     */
    public int getAbnormalDataSize() {
        if (data == null) {
            return 0;
        }
        return (int) data.stream().filter(row -> row != null && row.containsKey("bkKeys")).count();
    }

    public int getAbnormalDataKeyIndexSize() {
        if (data == null) {
            return 0;
        }
        Map<Object, Boolean> keys = new HashMap<>();
        for (Map<String, Object> row : data) {
            if (row != null && row.containsKey("bkKeys")) {
                // A row without a data key is keyed by the row map itself, so such rows count
                // separately unless their contents are equal.
                keys.put(row.getOrDefault(UiBotConstants.DATA_SOURCE_DATA_KEY, row), true);
            }
        }
        return keys.size();
    }
}
