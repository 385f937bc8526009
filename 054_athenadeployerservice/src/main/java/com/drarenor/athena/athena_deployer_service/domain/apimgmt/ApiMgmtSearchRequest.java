/*
 * Groups an API name and tenant id with a URL and token; Lombok @Data generates getters, setters,
 * equals, hashCode and toString for all four fields.
 */
package com.drarenor.athena.athena_deployer_service.domain.apimgmt;

import lombok.Data;

@Data
/**
 * @description: API管理查詢參數
 */
public class ApiMgmtSearchRequest {

    /**
     * api名稱
     */
    private String apiName;

    /**
     * 租戶id
     */
    private String tenantId;

    /**
     * api管理url
     */
    private String apimgmtUrl;

    /**
     * API管理token
     */
    private String apimgmtIntegrationToken;

}
