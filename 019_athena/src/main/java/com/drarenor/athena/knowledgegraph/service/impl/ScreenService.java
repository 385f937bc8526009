/*
 * Serves a tenant user's screens: permission codes read from IAM, scenes tagged "screen" for given
 * apps at the tenant's version, and the user's own screen configs. The one-argument permission
 * lookup takes the user from the context and the tenant's authorized apps from CacService. The
 * three-argument form then parses each app's IAM permission response into codes. Saved screens
 * live in the knowledgegraphTenant Mongo template, and every read, write and delete is scoped by
 * tenantQuery to the context tenant and user.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.kg.report.hz.model.userScreen.UserScreenConfig;
import com.drarenor.athena.kg.report.hz.model.userScreen.UserScreenConfigDTO;
import com.drarenor.athena.knowledgegraph.clients.CacService;
import com.drarenor.athena.knowledgegraph.service.IScreenService;
import com.drarenor.athena.knowledgegraph.service.KgInnerService;
import com.drarenor.athena.knowledgegraph.utils.AthenaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 租户用户的大屏：用户自建的大屏，及用户在 IAM 被授权的大屏、场景、指标、数据集
 */
@Service
public class ScreenService implements IScreenService {

    /** 类型对应部署时授权到 IAM 的模块：场景、指标在分类模块下，其余类型即模块 */
    private static final Map<String, String> TYPE_MODULES = Map.of("scene", "classification", "metric", "classification");

    @Autowired
    @Qualifier("knowledgegraphTenant")
    MongoTemplate mongoTemplateUser;

    @Autowired
    private IamService iamService;

    @Autowired
    private CacService cacService;

    @Autowired
    private KgInnerService kgInnerService;

    @Autowired
    private SceneService sceneService;

    /**
     * 当前用户在租户已授权应用中有权限的编码
     */
    @Override
    public List<String> getUserPermissionScreen(List<String> type) throws DWBusinessException {
        // Because the apps come from the tenant's authorizations, only codes in apps the tenant
        // may use can be returned.
        return getUserPermissionScreen(AthenaUtils.getUserId(), type, cacService.getAuthorizationsApplication(AthenaUtils.getTenantId()));
    }

    /**
     * 用户有权限的编码：IAM 中用户在各应用被允许的动作，限于类型对应的模块，类型为空时不限
     */
    @Override
    public List<String> getUserPermissionScreen(String userId, List<String> type, List<String> appCodes) throws DWBusinessException {
        // No apps means no IAM call and an empty result.
        if (CollectionUtils.isEmpty(appCodes)) {
            return new ArrayList<>();
        }
        // Types are mapped to modules, so ["scene", "report"] becomes {"classification",
        // "report"}. An empty set turns the module filter off below.
        Set<String> modules = CollectionUtils.isEmpty(type) ? Collections.emptySet()
                : type.stream().map(t -> TYPE_MODULES.getOrDefault(t, t)).collect(Collectors.toSet());
        List<String> codes = new ArrayList<>();
        iamService.batchQueryUserAppPermission(appCodes, userId).forEach((appCode, permission) -> {
            // The permission object is serialized and parsed back so it can be read as JSON. An
            // app whose response code is not "200", or that has no data, adds nothing.
            JSONObject response = JSON.parseObject(JSON.toJSONString(permission));
            JSONArray permissions = response.getJSONArray("data");
            if (!"200".equals(response.getString("code")) || permissions == null) {
                return;
            }
            for (int i = 0; i < permissions.size(); i++) {
                JSONObject permissionJson = permissions.getJSONObject(i);
                // target：drn:iam:app:<应用>:<模块>:<动作>
                String[] target = StringUtils.defaultString(permissionJson.getString("target")).split(":");
                if (target.length < 3 || !appCode.equals(target[target.length - 3]) || !"allow".equals(permissionJson.getString("effect"))) {
                    continue;
                }
                if (modules.isEmpty() || modules.contains(target[target.length - 2])) {
                    codes.add(target[target.length - 1]);
                }
            }
        });
        // The same code granted in several apps appears once, in first-seen order.
        return codes.stream().distinct().collect(Collectors.toList());
    }

    /**
     * 应用在租户版本下的大屏
     */
    @Override
    public Object postQuerySceneByApp(List<String> appCodes) throws Exception {
        // The tenant's current version is resolved first, so only scenes of that version are
        // returned.
        return sceneService.querySceneByAppAndTag(appCodes, "screen", kgInnerService.currentTenantVersion());
    }

    /** 以编码保存用户的大屏（无编码时生成） */
    @Override
    public Object postAddUserScreen(UserScreenConfigDTO config) throws Exception {
        UserScreenConfig screen = new UserScreenConfig();
        BeanUtils.copyProperties(config, screen);
        // A blank code gets "screen_" plus a random UUID with its dashes removed.
        if (StringUtils.isBlank(screen.getCode())) {
            screen.setCode("screen_" + UUID.randomUUID().toString().replace("-", ""));
        }
        screen.setTenantId(AthenaUtils.getTenantId());
        screen.setUserId(AthenaUtils.getUserId());
        screen.setCreateDate(new Date());
        // Removing this user's screen with the same code before inserting makes the call a
        // replace, with tenant, user and createDate always reset.
        mongoTemplateUser.remove(tenantQuery().addCriteria(Criteria.where("code").is(screen.getCode())), UserScreenConfig.class);
        mongoTemplateUser.insert(screen);
        return screen;
    }

    @Override
    public Object postDeleteUserScreen(List<String> codes) throws Exception {
        // Returns the number removed; only the current user's screens in the current tenant can
        // match.
        return mongoTemplateUser.remove(tenantQuery().addCriteria(Criteria.where("code").in(codes)), UserScreenConfig.class).getDeletedCount();
    }

    @Override
    public UserScreenConfig postQueryUserScreen(String code) {
        return mongoTemplateUser.findOne(tenantQuery().addCriteria(Criteria.where("code").is(code)), UserScreenConfig.class);
    }

    @Override
    public Object postQueryUserScreenByCode(String code) throws Exception {
        return postQueryUserScreen(code);
    }

    private Query tenantQuery() {
        // Tenant and user are read from the context on every call, so all screen reads and writes
        // stay per user.
        return Query.query(Criteria.where("tenantId").is(AthenaUtils.getTenantId()).and("userId").is(AthenaUtils.getUserId()));
    }
}
