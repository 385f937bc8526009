/*
 * Works on paradigm data in the system Mongo store. One method gives the distinct mechanism codes
 * listed for a paradigm. The other is a batch job: for each paradigm init config that has a
 * paradigm code, it initialises the paradigm's component list for every tenant related to the
 * config's app. A failure for one tenant is logged and skipped, and the job returns how many
 * initialisations succeeded.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.drarenor.athena.domain.component.bo.ComponentStructuredListType;
import com.drarenor.athena.knowledgegraph.component.ComponentManager;
import com.drarenor.athena.knowledgegraph.domain.ComponentStructuredList;
import com.drarenor.athena.knowledgegraph.domain.TenantAppRelation;
import com.drarenor.athena.knowledgegraph.domain.mechanism.ParadigmInitConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * Paradigms of apps: their mechanisms, and the initialisation of the paradigm components for the
 * tenants of the apps that have a paradigm init config.
 */
@Service
public class ParadigmService {

    private static final Logger log = LoggerFactory.getLogger(ParadigmService.class);

    @Autowired
    @Qualifier("knowledgegraphSystem")
    MongoTemplate mongoTemplate;

    @Autowired
    ComponentManager componentManager;

    public List<String> getMechanismByParadigmCode(String paradigmCode) {
        // Only componentStructuredList entries of type Mechanism that belong to the paradigm are
        // read. Empty or null codes are dropped, and duplicates are removed keeping the order of
        // first appearance.
        Query query = Query.query(Criteria.where("paradigm").is(paradigmCode).and("type").is(ComponentStructuredListType.Mechanism));
        return mongoTemplate.find(query, ComponentStructuredList.class, "componentStructuredList").stream()
                .map(ComponentStructuredList::getMechanismCode).filter(StringUtils::isNotEmpty).distinct().collect(Collectors.toList());
    }

    public Object postHandleParadigmInit() {
        int count = 0;
        // Every config document is scanned with no filter. For example, two configs with three
        // tenants each and one failing call return 5.
        for (ParadigmInitConfig config : mongoTemplate.find(new Query(), ParadigmInitConfig.class, "paradigmInitConfig")) {
            if (StringUtils.isEmpty(config.getParadigmCode())) {
                continue;
            }
            // No collection name is given, so the collection mapped for TenantAppRelation is
            // searched.
            List<TenantAppRelation> relations = mongoTemplate.find(Query.query(Criteria.where("appCode").is(config.getAppCode())), TenantAppRelation.class);
            for (TenantAppRelation relation : relations) {
                // The try sits around each tenant so that one failure does not stop the others.
                // Only the exception message is logged, not the stack trace.
                try {
                    componentManager.InitializeTenantApplicationComponentList(config.getAppCode(), relation.getTenantId(), config.getParadigmCode(), new ArrayList<>());
                    count++;
                } catch (Exception e) {
                    log.error("paradigm init appCode:{} tenantId:{} error:{}", config.getAppCode(), relation.getTenantId(), e.getMessage());
                }
            }
        }
        return count;
    }
}
