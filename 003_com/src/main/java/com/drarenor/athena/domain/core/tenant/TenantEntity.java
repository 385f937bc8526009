/*
 * Tenant id and name with a version and a customer service code.
 */
package com.drarenor.athena.domain.core.tenant;

import lombok.Data;

@Data
public class TenantEntity {

    private String version;

    private String tenantId;

    private String tenantName;

    private String customerServiceCode;
}
