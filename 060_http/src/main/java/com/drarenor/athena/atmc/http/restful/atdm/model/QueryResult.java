/*
 * Holds one query's rows, key index and source API metadata, deriving the data source name lazily.
 */
package com.drarenor.athena.atmc.http.restful.atdm.model;

import java.util.List;
import java.util.Map;

import lombok.Data;
import org.apache.commons.collections.CollectionUtils;

/**
 * Lombok keeps the hand-written getDataSourceName below instead of generating one.
 */
@Data
public class QueryResult {

    private String dataSourceName;

    private List<Map<String, Object>> data;

    /**
     * 主查詢 API 元數據集合
     */
    private ApiMetadataCollection apiMetadataCollection;

    /**
     * API 元數據集合列表
     */
    private List<ApiMetadataCollection> apiMetadataCollectionList;

    private Map<String, Integer> dataKeyIndex;

    private List<String> dataKeys;

    public String getDataSourceName() {
        // The first computed value is cached, so later metadata changes are ignored; a value set
        // through the setter is returned as is.
        if (dataSourceName == null) {
            if (apiMetadataCollection != null && apiMetadataCollection.getMasterApiMetadata() != null
                && CollectionUtils.isNotEmpty(apiMetadataCollection.getMasterApiMetadata().getResponseFields())) {
                dataSourceName = apiMetadataCollection.getMasterApiMetadata().getResponseFields().get(0).get("name").toString();
            } else {
                // Used when master metadata or its response fields are missing or empty.
                dataSourceName = "data";
            }
        }
        return dataSourceName;

    }
}
