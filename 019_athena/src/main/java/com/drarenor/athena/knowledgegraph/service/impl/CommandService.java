/*
 * Builds the data-set command intention of one application for the current tenant's version,
 * reading raw documents from the application collection in the system database. It accepts the
 * tenant's own copy, a SYSTEM copy or one with no tenant, and prefers the tenant's own. It returns
 * a fixed set of display fields in a fixed order.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.service.KgInnerService;
import com.drarenor.athena.knowledgegraph.utils.AthenaUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * Command intentions; served at /restful/service/knowledgegraph/command/...
 */
@Service
public class CommandService implements DWService {

    @Autowired
    @Qualifier("knowledgegraphSystem")
    MongoTemplate mongoTemplate;

    @Autowired
    KgInnerService kgInnerService;

    /**
     * 数据集指令意图：租户版本下该应用(appCode，租户自己的优先)的名称、介绍、提示词、图标、类型与体系；无此应用时为空
     */
    public Map<String, Object> getDataSetCommandIntentions(String appCode) throws DWBusinessException {
        // Rejects a null or empty app code before any lookup.
        if (StringUtils.isEmpty(appCode)) {
            throw new DWBusinessException("appCode is required");
        }
        // The tenant filter and the preference check below both allow for this tenantId being
        // null.
        String tenantId = AthenaUtils.getTenantIdSilent();
        // Only documents of the tenant's version are considered, so copies stored for other
        // versions are ignored.
        Criteria criteria = Criteria.where("code").is(appCode).and("tenantId").in(tenantId, "SYSTEM", null)
                .and("version").is(kgInnerService.getTenantVersion(tenantId));
        List<Document> apps = mongoTemplate.find(Query.query(criteria), Document.class, "application");
        // The tenant's own copy comes first. Otherwise the first document returned is used; with
        // no sort, a SYSTEM copy and a null-tenant copy can either be the one picked.
        Document app = apps.stream().filter(a -> tenantId != null && tenantId.equals(a.get("tenantId"))).findFirst()
                .orElse(apps.isEmpty() ? null : apps.get(0));
        // No application in this version gives null rather than an error.
        if (app == null) {
            return null;
        }
        // LinkedHashMap keeps the keys in the listed order. Fields the document lacks are still
        // put, with null values.
        Map<String, Object> intentions = new LinkedHashMap<>();
        for (String key : Arrays.asList("name", "introduction", "prompt", "iconUrl", "appType", "appSystem", "lang")) {
            intentions.put(key, app.get(key));
        }
        return intentions;
    }
}
