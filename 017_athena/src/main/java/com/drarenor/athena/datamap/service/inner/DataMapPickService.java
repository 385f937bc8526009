package com.drarenor.athena.datamap.service.inner;

import com.drarenor.athena.domain.core.app.Application;
import com.drarenor.athena.domain.core.app.ApplicationRelation;
import com.drarenor.athena.kmservice.service.DataPickService;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

@Service
public class DataMapPickService extends DataPickService {

    /**
     * These classes are reported as system collections by isSystemCol.
     */
    public static List<Class<?>> sysClasses = Arrays.asList(Application.class, ApplicationRelation.class);

    @Autowired
    @Qualifier("dataMapSystem")
    private MongoTemplate mongoTemplate;

    @Autowired
    @Qualifier("dataMapTenant")
    private MongoTemplate mongoTemplateTenant;

    @Autowired
    @Lazy
    KmService kmService;

    @Override
    public MongoTemplate systemTemplate() {
        return mongoTemplate;
    }

    @Override
    public MongoTemplate tenantTemplate() {
        return mongoTemplateTenant;
    }

    @Override
    public String tenantVersion(String tenantId) {
        return kmService.tenantVersion(tenantId);
    }

    @Override
    public List<String> getCodeByTypeAndAppCode(String type, String appCode) {
        return kmService.getCodeByTypeAndAppCode(type, appCode);
    }

    @Override
    public boolean isTenantCol(Class clazz) {
        // Always false, so no class is treated as a tenant collection here.
        return false;
    }

    @Override
    public boolean isSystemCol(Class clazz) {
        return sysClasses.contains(clazz);
    }
}
