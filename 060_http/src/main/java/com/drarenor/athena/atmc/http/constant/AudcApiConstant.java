/*
 * Holds the audc cache-reset path and the per-tenant cofw delete path, whose {tenantId} segment
 * the caller fills in.
 */
package com.drarenor.athena.atmc.http.constant;

public class AudcApiConstant {

    private AudcApiConstant(){}

    public static final String CACHE_RESET =
            "/api/cache/reset";
    public static final String COFW_DELETE_BY_TENANT_TENANT_ID =
            "/api/audc/v1/cofw/deleteByTenant/{tenantId}";
}
