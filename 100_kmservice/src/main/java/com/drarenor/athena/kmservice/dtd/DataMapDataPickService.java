/*
 * Supplies the datamap-specific pieces that DataPickService needs: the system and tenant
 * MongoTemplates, a tenant's version, the codes for a type within an app, and which entity classes
 * count as system collections. Tenant versions come from KmTenantService, and code lookups go
 * through KmApplicationService at the inherited current version.
 */
package com.drarenor.athena.kmservice.dtd;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.domain.core.app.Application;
import com.drarenor.athena.domain.core.app.ApplicationRelation;
import com.drarenor.athena.kmservice.service.DataPickService;
import com.drarenor.athena.kmservice.service.KmApplicationService;
import com.drarenor.athena.kmservice.service.KmTenantService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

/**
 * Reads the datamap definitions (projects, tasks, states, flows) for the DTD lookups: system
 * records from the datamap database, tenant records from the datamap tenant database.
 */
@Service
public class DataMapDataPickService extends DataPickService {

    /**
     * Only these two classes are reported as system collections by isSystemCol.
     */
    private static final List<Class<?>> SYSTEM_CLASSES = Arrays.asList(Application.class, ApplicationRelation.class);

    @Autowired
    @Qualifier("dataMapSystem")
    private MongoTemplate systemTemplate;

    @Autowired
    @Qualifier("dataMapTenant")
    private MongoTemplate tenantTemplate;

    @Autowired
    private KmTenantService kmTenantService;

    @Autowired
    private KmApplicationService kmApplicationService;

    @Override
    public MongoTemplate systemTemplate() {
        return systemTemplate;
    }

    @Override
    public MongoTemplate tenantTemplate() {
        return tenantTemplate;
    }

    @Override
    public String tenantVersion(String tenantId) {
        return kmTenantService.getTenantVersion(tenantId);
    }

    @Override
    public List<String> getCodeByTypeAndAppCode(String type, String appCode) {
        try {
            // Uses the inherited no-argument tenantVersion() as the version, not the tenant-id
            // overload above.
            return kmApplicationService.getCodeByTypeAndAppCodeAndVersion(type, appCode, tenantVersion());
        } catch (DWBusinessException e) {
            return Collections.emptyList();
        }
    }

    @Override
    public boolean isTenantCol(Class clazz) {
        return false;
    }

    @Override
    public boolean isSystemCol(Class clazz) {
        // Matches exact classes only; a subclass of Application would not count as a system
        // collection.
        return SYSTEM_CLASSES.contains(clazz);
    }
}
