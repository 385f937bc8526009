package com.drarenor.athena.datamap.service.inner;

import com.alibaba.fastjson.JSON;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.domain.core.app.TenantAppRelation;
import com.drarenor.athena.kmservice.service.KmApplicationService;
import com.drarenor.athena.kmservice.service.KmTenantService;
import com.drarenor.athena.kmservice.utils.ServiceUtils;
import com.drarenor.athena.knowledgegraph.clients.CacService;
import com.drarenor.athena.knowledgegraph.service.inner.DataPickService;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Tenant and application lookups of the knowledge-graph module, used by datamap.
 */
@Service
public class KmService {

    @Autowired
    KmTenantService kmTenantService;

    @Autowired
    KmApplicationService kmApplicationService;

    @Autowired
    @Lazy
    DataPickService kgPickService;

    @Autowired
    CacService cacService;

    public String tenantVersion(String tenantId) {
        return kmTenantService.getTenantVersion(tenantId);
    }

    public String tenantVersion() {
        // Uses the tenant of the current context.
        return tenantVersion(ServiceUtils.getTenantId());
    }

    public List<String> tenantApps(String tenantId) {
        return kgPickService.tenantApps(tenantId);
    }

    public Object authorizationsTenants(String tenantId) {
        return cacService.authorizationsTenants(tenantId);
    }

    public List<String> userApps(String userId) throws DWBusinessException {
        return kgPickService.userApps();
    }

    public List<TenantAppRelation> tenantInitializedApps(String tenantId) {
        // A JSON round-trip turns the knowledge-graph module's objects into TenantAppRelation by
        // matching field names.
        return JSON.parseArray(JSON.toJSONString(kgPickService.tenantInitializedApps(tenantId)), TenantAppRelation.class);
    }

    public List<String> getCodeByTypeAndAppCode(String type, String appCode) {
        try {
            // Codes come from the current tenant's version. A business exception yields an empty
            // list, which callers cannot tell apart from having no codes.
            return kmApplicationService.getCodeByTypeAndAppCodeAndVersion(type, appCode, tenantVersion(ServiceUtils.getTenantIdSilent()));
        } catch (DWBusinessException e) {
            return Collections.emptyList();
        }
    }
}
