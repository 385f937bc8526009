package com.drarenor.athena.kmservice.action.metadata.model;

import lombok.Data;

@Data
public class ApiMetadataDataDTO {

    private String description;

    private String lastUpdateTime;

    private Object remark;

    private String api_version;

    private ApiDataMetadataDTO data_metadata;

    private String type;

    private String url;

    private Boolean idempotency;

    private String api_name;
}
