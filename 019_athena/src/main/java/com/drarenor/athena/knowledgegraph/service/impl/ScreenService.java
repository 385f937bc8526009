package com.drarenor.athena.knowledgegraph.service.impl;

import com.drarenor.athena.kg.report.hz.model.userScreen.UserScreenConfig;
import com.drarenor.athena.kmservice.utils.ServiceUtils;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Users' big screens (data screens) of the tenant.
 */
@Service
public class ScreenService {

    @Autowired
    @Qualifier("knowledgegraphTenant")
    MongoTemplate mongoTemplateUser;

    public UserScreenConfig postQueryUserScreen(String code) {
        return mongoTemplateUser.findOne(Query.query(Criteria.where("tenantId").is(ServiceUtils.getTenantId()).and("code").is(code)),
                UserScreenConfig.class);
    }

    /**
     * 用户有权限的大屏编码，可限定大屏编码和应用
     */
    public List<String> getUserPermissionScreen(String userId, List<String> codes, List<String> appCodes) {
        Criteria criteria = Criteria.where("tenantId").is(ServiceUtils.getTenantId()).and("userId").is(userId);
        if (!CollectionUtils.isEmpty(codes)) {
            criteria.and("code").in(codes);
        }
        if (!CollectionUtils.isEmpty(appCodes)) {
            criteria.and("appCode").in(appCodes);
        }
        return mongoTemplateUser.find(Query.query(criteria), UserScreenConfig.class).stream()
                .map(UserScreenConfig::getCode).distinct().collect(Collectors.toList());
    }
}
