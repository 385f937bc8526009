/*
 * Looks up a tenant's virtual token by tenant id.
 */
package com.drarenor.athena.atmc.common.service.tenantToken;

public interface TenantTokenService {

    String queryVirtualToken(String tenantId);
}
