package com.drarenor.athena.atmc.http.restful.atdm.model;

import java.util.List;

import lombok.Data;

/**
 * Holds every query result together with the metadata shared by the set.
 */
@Data
public class QueryResultSet {

    private List<QueryResult> queryResults;
    /**
     * 主查詢 API 元數據
     */
    private ApiMetadata masterApiMetadata;

    /**
     * 關聯查詢 API 元數據
     */
    private List<ApiMetadata> relationQueryApiMetadataList;

    /**
     * 提交 API 元數據
     */
    private List<ApiMetadata> submitActionMetadataList;
}
