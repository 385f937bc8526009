/*
 * Finds the workbench setting for a page code and config type. The current tenant's document in
 * the tenant store is preferred, and the system store's default is used otherwise.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.domain.WorkbenchSetting;
import com.drarenor.athena.knowledgegraph.enums.WSConfigType;
import com.drarenor.athena.knowledgegraph.enums.WSPageCode;
import com.drarenor.athena.knowledgegraph.utils.AthenaUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * 工作台（待办）页面的排序、过滤、分组配置；路径 /restful/service/knowledgegraph/workbenchSetting/...
 */
@Service
public class WorkbenchSettingService implements DWService {

    @Autowired
    @Qualifier("knowledgegraphSystem")
    MongoTemplate mongoTemplate;

    @Autowired
    @Qualifier("knowledgegraphTenant")
    MongoTemplate mongoTemplateUser;

    /**
     * 页面的排序、过滤、分组配置：租户自己的优先，否则取系统的
     */
    public WorkbenchSetting getWorkbenchSetting(WSPageCode pageCode, WSConfigType configType) {
        Criteria criteria = Criteria.where("pageCode").is(pageCode).and("configType").is(configType);
        // andOperator joins the tenant criterion with the page and config criteria; the tenant id
        // comes from the current request.
        WorkbenchSetting setting = mongoTemplateUser.findOne(Query.query(Criteria.where("tenantId").is(AthenaUtils.getTenantId()).andOperator(criteria)), WorkbenchSetting.class);
        // The fallback matches tenantId "SYSTEM" or null, and in MongoDB null also matches
        // documents that lack the field. The result is null when neither store has a match.
        return setting != null ? setting : mongoTemplate.findOne(Query.query(Criteria.where("tenantId").in("SYSTEM", null).andOperator(criteria)), WorkbenchSetting.class);
    }
}
