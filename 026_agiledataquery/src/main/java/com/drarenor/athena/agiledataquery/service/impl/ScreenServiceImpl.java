package com.drarenor.athena.agiledataquery.service.impl;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.agiledataquery.clients.KgService;
import com.drarenor.athena.agiledataquery.model.userScreen.UserScreenConfig;
import com.drarenor.athena.agiledataquery.model.userScreen.UserScreenConfigDTO;
import com.drarenor.athena.agiledataquery.service.IScreenService;
import com.drarenor.athena.agiledataquery.utils.AthenaUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/**
 * The users' big screens of the tenant; which scenes a user may see is KG's answer.
 */
@Service
public class ScreenServiceImpl implements IScreenService {

    private static final String PATH = "/restful/service/knowledgegraph/screen/";

    @Autowired
    @Qualifier("mongoTemplateTenant")
    private MongoTemplate mongoTemplateUser;

    @Autowired
    private KgService kgService;

    @Override
    public List<String> getUserPermissionScreen(List<String> type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        return JSON.parseArray(JSON.toJSONString(kgService.doForwardToKg(PATH + "userPermissionScreen", HttpMethod.GET, params)), String.class);
    }

    @Override
    public List<String> getUserPermissionScreen(String userId, List<String> type, List<String> appCodes) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("appCodes", appCodes);
        params.put("userId", userId);
        return JSON.parseArray(JSON.toJSONString(kgService.doForwardToKg(PATH + "userPermissionScreen", HttpMethod.GET, params)), String.class);
    }

    @Override
    public Object postQuerySceneByApp(List<String> appCodes) {
        Map<String, Object> params = new HashMap<>();
        params.put("appCodes", appCodes);
        return kgService.doForwardToKg(PATH + "querySceneByApp", HttpMethod.POST, params);
    }

    /** saves the user's screen under its code (a new code when it has none) */
    @Override
    public Object postAddUserScreen(UserScreenConfigDTO config) {
        UserScreenConfig screen = new UserScreenConfig();
        BeanUtils.copyProperties(config, screen);
        if (StringUtils.isBlank(screen.getCode())) {
            screen.setCode("screen_" + UUID.randomUUID().toString().replace("-", ""));
        }
        screen.setTenantId(AthenaUtils.getTenantId());
        screen.setUserId(AthenaUtils.getUserId());
        mongoTemplateUser.remove(tenantQuery().addCriteria(Criteria.where("code").is(screen.getCode())), UserScreenConfig.class);
        mongoTemplateUser.insert(screen);
        return screen;
    }

    @Override
    public Object postDeleteUserScreen(List<String> codes) {
        return mongoTemplateUser.remove(tenantQuery().addCriteria(Criteria.where("code").in(codes)), UserScreenConfig.class).getDeletedCount();
    }

    @Override
    public UserScreenConfig postQueryUserScreen(String code) {
        return mongoTemplateUser.findOne(tenantQuery().addCriteria(Criteria.where("code").is(code)), UserScreenConfig.class);
    }

    @Override
    public Object postQueryUserScreenByCode(String code) {
        return postQueryUserScreen(code);
    }

    private Query tenantQuery() {
        return Query.query(Criteria.where("tenantId").is(AthenaUtils.getTenantId()));
    }
}
