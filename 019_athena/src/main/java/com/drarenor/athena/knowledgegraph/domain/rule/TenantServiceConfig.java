/*
 * Ties a tenant id and a service name to a rule held as a plain string.
 */
package com.drarenor.athena.knowledgegraph.domain.rule;

import lombok.Data;

@Data
public class TenantServiceConfig {

    private String tenantId;

    private String serviceName;

    private String rule;
}
