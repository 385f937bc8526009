/*
 * Declares creating a tenant user's authorization, reporting success as a boolean.
 */
package com.drarenor.athena.atmc.http.restful.dap;

public interface DapService {
    public boolean createAuthorization(String tenantId, String userId, String registerTenantName);
}
