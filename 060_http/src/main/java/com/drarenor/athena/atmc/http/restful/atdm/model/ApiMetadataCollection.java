package com.drarenor.athena.atmc.http.restful.atdm.model;

import java.util.List;

import lombok.Data;

/**
 * Groups the master query, relation query and submit metadata of one query.
 */
@Data
public class ApiMetadataCollection {
    /**
     * 主 API 元數據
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
