/*
 * Pairs a version with a tenant id; equality and hashing use only these two, ignoring tenantName.
 */
package com.drarenor.athena.athena_deployer_service.domain.param;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

@Data
@EqualsAndHashCode
@Accessors(chain = true)
public class TenantVersion {


    private String version;
    private String tenantId;
    @EqualsAndHashCode.Exclude
    private String tenantName;

}
