/*
 * Carries a tenant deploy request's token, tenant id, data id and field id;
 * KmRevokeAppParamDto.create reads the last three.
 */
package com.drarenor.athena.athena_deployer_service.http.km.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 租户部署参数
 */
@Data
@Accessors(chain = true)
public class TenantDeployParamDto {

    private String token;

    private String tenantId;

    private String dataId;

    private String fieldId;
}
