/*
 * Lombok request bean holding the tenant, source and app ids for a KM clean call.
 */
package com.drarenor.athena.athena_deployer_service.dao;

import lombok.Data;

/**
 * KM 清理租户应用的请求参数
 */
@Data
public class KmDeployCleanApp {

    private String tenantId;

    private String sourceId;

    private String appId;
}
