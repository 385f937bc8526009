/*
 * Groups the metadata of one master API with lists for related query APIs and detail-table submit
 * action APIs, reached through plain getters and setters.
 */
package com.drarenor.athena.show.metadata;

import java.util.List;

/**
 * API元数据GROUP
 */
public class ApiMetadataCollection {

    /**
     * Primary API metadata and the only member that empty() fills in.
     */
    private ApiMetadata masterApiMetadata;
    /**
     * 关联查询的api元数据信息
     */
    private List<ApiMetadata> relationQueryApiMetadataList;

    /**
     * 明细表的ActionApi信息
     */
    private List<ApiMetadata> submitActionMetadataList;

    /**
     * Returns a collection whose master is a fresh ApiMetadata with no fields set, while both
     * lists stay null. Callers can read the master without a null check but must still guard the
     * lists.
     */
    public static ApiMetadataCollection empty() {
        ApiMetadataCollection apiMetadataCollection = new ApiMetadataCollection();
        ApiMetadata apiMetadata = new ApiMetadata();
        apiMetadataCollection.setMasterApiMetadata(apiMetadata);
        return apiMetadataCollection;
    }

    public ApiMetadata getMasterApiMetadata() {
        return masterApiMetadata;
    }

    public void setMasterApiMetadata(ApiMetadata masterApiMetadata) {
        this.masterApiMetadata = masterApiMetadata;
    }

    public List<ApiMetadata> getRelationQueryApiMetadataList() {
        return relationQueryApiMetadataList;
    }

    public void setRelationQueryApiMetadataList(List<ApiMetadata> relationQueryApiMetadataList) {
        this.relationQueryApiMetadataList = relationQueryApiMetadataList;
    }

    public List<ApiMetadata> getSubmitActionMetadataList() {
        return submitActionMetadataList;
    }

    public void setSubmitActionMetadataList(List<ApiMetadata> submitActionMetadataList) {
        this.submitActionMetadataList = submitActionMetadataList;
    }
}
