/*
 * Groups one master API metadata entry with lists of relation-query and submit action metadata, as
 * a Lombok data bean.
 */
package com.drarenor.athena.atdm.datasource.domain;

import lombok.Data;

import java.util.List;

@Data
public class ApiMetadataCollection {

    /**
     * 主版本元數據
     */
    private ApiMetadata masterApiMetadata;

    /**
     * 需要執行的關聯查詢ACTION元數據
     */
    private List<ApiMetadata> relationQueryApiMetadataList;

    /**
     * 需要執行的提交ACTION元數據
     */
    private List<ApiMetadata> submitActionMetadataList;

    /**
     * Only the master metadata gets a new default instance; both lists stay null, so callers must
     * check them before use.
     */
    public static ApiMetadataCollection empty() {
        ApiMetadataCollection apiMetadataCollection = new ApiMetadataCollection();
        ApiMetadata apiMetadata = new ApiMetadata();
        apiMetadataCollection.setMasterApiMetadata(apiMetadata);
        return apiMetadataCollection;
    }
}
