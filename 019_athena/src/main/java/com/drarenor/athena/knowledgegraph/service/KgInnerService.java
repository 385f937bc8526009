/*
 * Looks up a tenant's version through KmTenantService. currentTenantVersion does the same for the
 * tenant id that ServiceUtils.getTenantId returns.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.athena.kmservice.service.KmTenantService;
import com.drarenor.athena.kmservice.utils.ServiceUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Tenant version lookups shared by the module's services.
 */
@Service
public class KgInnerService {

    @Autowired
    private KmTenantService kmTenantService;

    public String getTenantVersion(String tenantId) {
        return kmTenantService.getTenantVersion(tenantId);
    }

    public String currentTenantVersion() {
        return getTenantVersion(ServiceUtils.getTenantId());
    }
}
