/*
 * Request body for iamCleanTenant; its tenantId also selects the integration token.
 */
package com.drarenor.athena.athena_deployer_service.domain.iam;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class IamCleanTenantReqDto {

    private String appId;

    private String tenantId;
}
