/*
 * Declares data access for TenantConfig keyed by String, with three per-tenant checks whose
 * Boolean results can be null as well as true or false.
 */
package com.drarenor.athena.apimgmt.dao;

import com.drarenor.athena.apimgmt.model.TenantConfig;

public interface ApiMgmtTenantConfigDao extends GenericDao<TenantConfig, String> {
    Boolean getSkipReviewTenant(String tenantId);

    Boolean getSkipReviewDataNameTenant(String tenantId);

    Boolean viewAllApiTenantExist(String tenantId);
}
