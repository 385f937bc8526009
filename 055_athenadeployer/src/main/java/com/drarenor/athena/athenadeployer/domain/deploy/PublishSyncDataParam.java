/*
 * Bundles a data view map with tenant, app token and service code for a sync publish.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import java.util.Map;

import lombok.Data;

/**
 * @Description 发布同步数据
 **/
@Data
public class PublishSyncDataParam {
    private Map<String,Object> dataViewMap;
    private String tenantId;
    private String appToken;
    private String serviceCode;
}
