/*
 * One tenant from the purchased-application query: its string id and numeric sid.
 */
package com.drarenor.athena.athena_deployer_service.http.iam.dto;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class TenantInfoDto {

    private String tenantId;

    private Long tenantSid;
}
