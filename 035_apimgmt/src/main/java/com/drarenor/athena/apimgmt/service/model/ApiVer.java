package com.drarenor.athena.apimgmt.service.model;

import lombok.Data;

/**
 * An API version in the MDC delete request.
 */
@Data
public class ApiVer {
    /**
     * Field names keep snake case as in the request.
     */
    private String api_name;
    private String api_version;
    private String tenant_id;
}
