/*
 * Groups a master ApiMetadata with separate lists of ApiMetadata for relation queries and for
 * submit actions, through plain getters and setters.
 */
package com.drarenor.athena.uibot.metadata.domain;

import java.util.List;

public class ApiMetadataCollection {
    private ApiMetadata masterApiMetadata;
    private List<ApiMetadata> relationQueryApiMetadataList;
    private List<ApiMetadata> submitActionMetadataList;

    /**
     * Gives a collection whose master is a new, empty ApiMetadata, so callers can read the master
     * without a null check. Both lists stay null.
     */
    public static ApiMetadataCollection empty(){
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
