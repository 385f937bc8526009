/*
 * Describes a version change: the deploying tenant, the application and version to set, and the
 * list of tenant ids it applies to.
 */
package com.drarenor.athena.athena_deployer_service.http.km.dto;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 租户版本变更参数
 */
@Data
@Accessors(chain = true)
public class TenantVersionUpdateReqDto {

    private String deployTenantId;

    private String application;

    private String version;

    private List<String> tenantIds;
}
