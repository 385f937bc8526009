package com.drarenor.athena.datamap.service.impl;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.datamap.service.inner.DataMapKgDataPickService;
import com.drarenor.athena.datamap.spi.DatamapCacService;
import com.drarenor.athena.domain.core.app.Application;
import com.drarenor.athena.domain.core.app.ApplicationRelation;
import com.drarenor.athena.kg.dto.AppRelationBatchPo;
import com.drarenor.athena.kg.dto.ApplicationRelationQueryDTO;
import com.drarenor.athena.kmservice.utils.ServiceUtils;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Applications and their relations (activity, task, ... to app) of the knowledge graph, seen from datamap.
 */
@Service
public class DatamapAppService {

    @Autowired
    @Qualifier("kgSystem")
    MongoTemplate mongoTemplate;

    @Autowired
    @Qualifier("kgDataPickService")
    DataMapKgDataPickService dataPickService;

    @Autowired
    DatamapCacService datamapCacService;

    public Application getApplicationByCode(String appCode) throws DWBusinessException {
        // The application is looked up for the tenant of the current context.
        return dataPickService.tenantAppRelation(appCode, ServiceUtils.getTenantIdSilent());
    }

    public Application getApplicationInfo(String appCode) throws DWBusinessException {
        return getApplicationByCode(appCode);
    }

    public ApplicationRelation getApplicationByTypeAndCode(String type, String code) throws DWBusinessException {
        List<ApplicationRelation> relations = dataPickService.applicationRelations(type, Collections.singletonList(code));
        // Returns null when there is no relation; when there are several, only the first is used.
        return CollectionUtils.isEmpty(relations) ? null : relations.get(0);
    }

    public List<ApplicationRelation> postApplicationByTypeAndCodeList(ApplicationRelationQueryDTO queryDTO) throws DWBusinessException {
        return dataPickService.applicationRelations(queryDTO.getType(), queryDTO.getCodes());
    }

    /**
     * 关联的应用已过期（租户未授权）时抛出异常
     */
    public void checkRelatedAppHasExpired(String type, String code) throws DWBusinessException {
        ApplicationRelation relation = getApplicationByTypeAndCode(type, code);
        // Nothing needs checking when there is no relation or the app is a common app.
        if (relation == null || Boolean.TRUE.equals(relation.getCommonApp())) {
            return;
        }
        // The app must be among those the current tenant is authorised for. A null list counts as
        // none authorised.
        List<String> appCodes = datamapCacService.getAuthorizationsApplication(ServiceUtils.getTenantId());
        if (appCodes == null || !appCodes.contains(relation.getAppCode())) {
            throw new DWBusinessException("application " + relation.getAppCode() + " has expired");
        }
    }

    public Object postApplicationRelationByDDSM(AppRelationBatchPo po) throws DWBusinessException {
        return saveRelations(po);
    }

    public Object postAppRelationUpdate(AppRelationBatchPo po) {
        return saveRelations(po);
    }

    /**
     * Returns how many relations were in the list. Each relation replaces the stored one with the
     * same code, type, appCode, version and tenantId, so duplicates within the list end as one
     * document.
     */
    private int saveRelations(AppRelationBatchPo po) {
        if (po == null || CollectionUtils.isEmpty(po.getList())) {
            return 0;
        }
        for (ApplicationRelation relation : po.getList()) {
            // A null field here matches documents where that field is null or missing.
            Query query = Query.query(Criteria.where("code").is(relation.getCode())
                    .and("type").is(relation.getType())
                    .and("appCode").is(relation.getAppCode())
                    .and("version").is(relation.getVersion())
                    .and("tenantId").is(relation.getTenantId()));
            mongoTemplate.remove(query, ApplicationRelation.class);
            mongoTemplate.insert(relation);
        }
        return po.getList().size();
    }
}
