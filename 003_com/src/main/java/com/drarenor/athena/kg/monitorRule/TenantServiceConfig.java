/*
 * Links tenant, product and service names to a rule string.
 */
package com.drarenor.athena.kg.monitorRule;

import lombok.Data;

@Data
public class TenantServiceConfig {

    private String productName;

    private String tenantId;

    private String serviceName;

    private String rule;
}
