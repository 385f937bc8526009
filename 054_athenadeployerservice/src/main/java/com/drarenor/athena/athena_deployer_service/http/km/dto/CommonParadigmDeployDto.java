/*
 * Chainable deploy parameters naming a tenant, an application and its version.
 */
package com.drarenor.athena.athena_deployer_service.http.km.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 通用范式部署参数
 */
@Data
@Accessors(chain = true)
public class CommonParadigmDeployDto {

    private String tenantId;

    private String application;

    private String version;
}
