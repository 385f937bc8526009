/*
 * Grants, revokes, requests, reviews and lists user roles on an application, a tenant-level area
 * or an assignment, and merges the stored policies into allow and deny action lists. Each grant
 * turns the role's JSON template into rows in the MongoDB collections resourceAuthorization,
 * authorityPolicy, authority and resourceRole, and writes an authLog entry. Request and review
 * move a pending TO_AUDIT record to PASSED, or delete it on rejection. Most paths find the tenant
 * from the current thread's token. Grant, revoke and review must therefore run where that token is
 * set. Listing methods load the role rows and then order them as pending, creator, tenant admins,
 * managers and actors.
 */
package com.drarenor.athena.service.auth.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.io.resource.ResourceUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.auth.domain.AuthBatchQuery;
import com.drarenor.athena.auth.domain.AuthQueryCondition;
import com.drarenor.athena.auth.domain.AuthSingleQuery;
import com.drarenor.athena.auth.domain.GrantAuthParam;
import com.drarenor.athena.auth.domain.QueryAuthParam;
import com.drarenor.athena.auth.metadata.domain.AuthLog;
import com.drarenor.athena.auth.metadata.domain.AuthUserInfo;
import com.drarenor.athena.auth.metadata.domain.Authority;
import com.drarenor.athena.auth.metadata.domain.AuthorityPolicy;
import com.drarenor.athena.auth.metadata.domain.ResourceAuthorization;
import com.drarenor.athena.auth.metadata.domain.ResourceRole;
import com.drarenor.athena.auth.metadata.domain.RolePolicy;
import com.drarenor.athena.auth.metadata.domain.TenantUserResult;
import com.drarenor.athena.auth.metadata.domain.UserPermission;
import com.drarenor.athena.auth.metadata.enums.AuthStatusEnum;
import com.drarenor.athena.auth.metadata.enums.PermissionPolicyEnum;
import com.drarenor.athena.auth.metadata.enums.SubjectTypeEnum;
import com.drarenor.athena.auth.service.AuthApiService;
import com.drarenor.athena.auth.service.AuthService;
import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.base.ResultCode;
import com.drarenor.athena.config.mqtt.MessageTypeEnum;
import com.drarenor.athena.config.mqtt.MqttTopicTypeEnum;
import com.drarenor.athena.dao.AuthorityMongoDao;
import com.drarenor.athena.dao.AuthorityPolicyMongoDao;
import com.drarenor.athena.dao.UserPoMongoDao;
import com.drarenor.athena.domain.mqtt.UserMessageNotification;
import com.drarenor.athena.domain.user.SysTenantCreatorInfo;
import com.drarenor.athena.dto.action.MultiLanguageDTO;
import com.drarenor.athena.http.DeployServiceV2ApiHelper;
import com.drarenor.athena.mongodb.domain.application.Application;
import com.drarenor.athena.mongodb.repository.MongoPrimaryRepositoryDecorator;
import com.drarenor.athena.mysql.domain.user.UserPO;
import com.drarenor.athena.service.application.ApplicationServiceV2;
import com.drarenor.athena.service.tenant.TenantService;
import com.drarenor.athena.service.translate.TranslateService;
import com.drarenor.athena.utils.CurThreadInfoUtils;
import com.drarenor.athena.utils.user.UserHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;

/**
 * Spring service bean with no fields of its own beyond the injected collaborators, so every call
 * reads and writes the database directly and keeps no per-request state.
 */
@Slf4j
@Service
public class AuthServiceImpl implements AuthService {

    @Autowired
    private MongoPrimaryRepositoryDecorator mongoPrimaryRepositoryDecorator;

    @Autowired
    private TenantService tenantService;

    @Autowired
    private UserPoMongoDao userPoMongoDao;

    @Autowired
    private DeployServiceV2ApiHelper deployServiceV2ApiHelper;

    /**
     * Injected lazily, so this bean can be built before the application service exists.
     */
    @Autowired
    @Lazy
    private ApplicationServiceV2 applicationServiceV2;

    @Autowired
    private TranslateService translateService;

    @Autowired
    private AuthApiService authApiService;

    @Autowired
    private AuthorityMongoDao authorityMongoDao;

    @Autowired
    private AuthorityPolicyMongoDao authorityPolicyMongoDao;

    @Override
    public void grantAuth(GrantAuthParam grantAuthParam) {
        // The role has the form "type:name", for example "application:actor"; the part before the
        // colon decides how the resource id is resolved and which same-type roles get replaced.
        String role = grantAuthParam.getRole();
        String application = grantAuthParam.getApplication();
        // An application role resolves to the given application code, or to the token tenant when
        // it is blank. Any other role resolves to the current tenant.
        String resourceId = getResourceId(role, application);
        //解析出授权角色 如application:actor -> application
        String roleType = role.substring(0, role.indexOf(":"));
        //更换授权对象时要先删除单前租户下此用户的授权角色，再重新授予角色，一个用户在一个租户下的同类角色唯一
        //查询该用户所在的权限角色
        Criteria c = Criteria.where("accreditRole").regex(roleType).and("subjectCode").is(grantAuthParam.getUserId())
                .and("resourceId").is(resourceId);
        // A role with no ':' makes the substring above throw, so callers must always pass
        // "type:name".
        List<Authority> roleAuthorityList = mongoPrimaryRepositoryDecorator.find(new Query(c), Authority.class, "authority");
        // Every same-type role the user holds on this resource other than the requested one is
        // revoked without a log entry. A user therefore ends up with at most one role of each type
        // per resource. Example: holding "application:actor" and granted "application:mgr" removes
        // the actor rows first.
        roleAuthorityList.stream().filter(item -> !item.getAccreditRole().equals(role)).forEach(item -> {
            GrantAuthParam build = new GrantAuthParam().setRole(item.getAccreditRole()).setApplication(grantAuthParam.getApplication()).setUserId(grantAuthParam.getUserId());
            removeAuth(build, false);
        });
        // A tenant super-admin grant clears the user's pending requests on every application of
        // the tenant and on the tenant itself. Any other grant clears only pending requests of the
        // same type on this one resource.
        if (PermissionPolicyEnum.TENANT_SA.getRole().equals(role)) {
            String tenantId = tenantService.getTenantByToken(CurThreadInfoUtils.getToken());
            List<Application> applicationPOS = applicationServiceV2.getApplicationByTenant(tenantId);
            List<String> appCodes = applicationPOS.stream().map(item -> item.getCode()).collect(Collectors.toList());
            Criteria toAuditCondition = Criteria.where("accreditObject").is(grantAuthParam.getUserId()).and("status").is(AuthStatusEnum.TO_AUDIT.name());
            // Matches records on any of the tenant's application codes, or on the tenant id
            // itself.
            Criteria resourceIdCondition = new Criteria().orOperator(Criteria.where("resourceId").in(appCodes), Criteria.where("resourceId").is(tenantId));
            mongoPrimaryRepositoryDecorator.remove(new Query(new Criteria().andOperator(toAuditCondition, resourceIdCondition)), "resourceAuthorization");
            toAuditCondition = Criteria.where("userId").is(grantAuthParam.getUserId()).and("status").is(AuthStatusEnum.TO_AUDIT.name());
            // The resourceRole collection names its fields userId and status, where
            // resourceAuthorization uses accreditObject, so the same pending cleanup needs a
            // second criterion.
            mongoPrimaryRepositoryDecorator.remove(new Query(new Criteria().andOperator(toAuditCondition, resourceIdCondition)), "resourceRole");
        } else {
            Criteria toAuditSameRoleCondition = Criteria.where("accreditObject").is(grantAuthParam.getUserId()).and("accreditRole").regex(roleType).and("resourceId").is(resourceId).and("status").is(AuthStatusEnum.TO_AUDIT.name());
            //删除该用户在此资源下同类角色的待审核记录
            mongoPrimaryRepositoryDecorator.remove(new Query(toAuditSameRoleCondition), "resourceAuthorization");
            toAuditSameRoleCondition = Criteria.where("userId").is(grantAuthParam.getUserId()).and("resourceType").is(roleType).and("resourceId").is(resourceId).and("status").is(AuthStatusEnum.TO_AUDIT.name());
            mongoPrimaryRepositoryDecorator.remove(new Query(toAuditSameRoleCondition), "resourceRole");
        }
        // Loaded before the existence check so the template is read with the current tenant,
        // application and assignment filled in.
        UserPermission userPermission = getUserPermission(grantAuthParam);

        /*查询用户是否有单前需要授权的资源角色*/
        Criteria criteria = Criteria.where("subjectCode").is(grantAuthParam.getUserId())
                .and("accreditRole").is(grantAuthParam.getRole()).and("resourceId").is(resourceId);
        // Counting existing authority rows makes the grant idempotent. If the user already has
        // this role on the resource, nothing is inserted and no log entry is written.
        long count = mongoPrimaryRepositoryDecorator.count(new Query(criteria), Authority.class, "authority");
        //用户在该应用下无该角色权限 增加对应权限
        if (count == 0) {
            //保存资源角色
            ResourceAuthorization resourceAuthorization = new ResourceAuthorization();
            // The authorization code is "user:role", for example "alice:application:mgr". Its
            // status comes from the caller, while the resourceRole saved below is always PASSED.
            resourceAuthorization.setAccreditRole(grantAuthParam.getRole()).setCode(grantAuthParam.getUserId() + ":" + grantAuthParam.getRole())
                    .setAccreditRole(grantAuthParam.getRole()).setAccreditObject(grantAuthParam.getUserId())
                    .setResourceType(PermissionPolicyEnum.getResourceTypeByRole(grantAuthParam.getRole()))
                    .setStatus(grantAuthParam.getStatus())
                    .setResourceId(resourceId);
            mongoPrimaryRepositoryDecorator.insert(resourceAuthorization, "resourceAuthorization");
            //保存策略和授权表
            List<AuthorityPolicy> permission = userPermission.getPermission();
            // Numbering starts at 1 and follows the template's policy order, giving codes such as
            // "alice#application:mgr#policy1" and "alice#application:mgr#authority1". removeAuth
            // finds the policies by the "user#role#policy" prefix.
            int index = 1;
            for (AuthorityPolicy authorityPolicy : permission) {
                String policyCode = grantAuthParam.getUserId() + "#" + grantAuthParam.getRole() + "#policy" + index;
                authorityPolicy.setCode(policyCode).setAccreditRole(grantAuthParam.getRole());
                mongoPrimaryRepositoryDecorator.insert(authorityPolicy, "authorityPolicy");
                // Each authority row links one user to one policy through relatePolicy. A template
                // with three policies therefore yields three policy rows and three authority rows.
                Authority authority = new Authority().setAccreditRole(grantAuthParam.getRole())
                        .setRelatePolicy(authorityPolicy.getCode())
                        .setCode(grantAuthParam.getUserId() + "#" + grantAuthParam.getRole() + "#authority" + index)
                        .setSubjectCode(grantAuthParam.getUserId())
                        .setSubjectType(SubjectTypeEnum.USER.toString())
                        .setResourceId(resourceId);
                mongoPrimaryRepositoryDecorator.insert(authority, "authority");
                index++;
            }

            //保存resourceRole
            saveResourceRole(grantAuthParam, AuthStatusEnum.PASSED.name());
            //记录日志
            saveAuthLog(grantAuthParam, "grantAuth");
        }
    }

    /**
     * Records who did what, in which tenant and with which parameters. The whole GrantAuthParam is
     * serialized to JSON as the log payload.
     */
    private void saveAuthLog(GrantAuthParam grantAuthParam, String operate) {
        AuthLog authLog = new AuthLog()
                .setTime(new Date())
                .setParam(JSON.toJSONString(grantAuthParam))
                .setOperate_user(UserHelper.getCurrentUser().getName())
                .setOperate_tenant(tenantService.getTenantByToken(CurThreadInfoUtils.getToken()))
                .setOperate(operate);
        // Uses the insert overload that takes the collection name first.
        mongoPrimaryRepositoryDecorator.insert("authLog", authLog);
    }

    /**
     * Public so other code can resolve the same resource id that grants and revocations use.
     */
    public String getResourceId(String role, String application) {
        //租户级别的角色授权resourceId指定为token解析出的租户Id
        String resourceId;
        if (role.startsWith("application")) {
            // An application role with a blank application is treated as tenant-wide, so its rows
            // are keyed by the tenant id.
            resourceId = StrUtil.isBlank(application) ? tenantService.getTenantByToken(CurThreadInfoUtils.getToken()) : application;
        } else {
            //可能是结果和数据交换的角色 resourceId为单前租户
            resourceId = CurThreadInfoUtils.getCurTokenTenant().getTenantId();
            // The tenant cached on the current token wins. When it is blank, the tenant is looked
            // up again from the raw token.
            if (StringUtils.isBlank(resourceId)) {
                resourceId = tenantService.getTenantByToken(CurThreadInfoUtils.getToken());
            }
        }
        return resourceId;
    }

    @Override
    public List<AuthorityPolicy> queryDataAuthPolicy(String userId, String resourceType, String resourceId) {
        // Several resource ids may be passed in one string, separated by ';', for example
        // "app1;app2". A null resourceId throws here.
        String[] resourceIds = resourceId.split(";");
        return authorityPolicyMongoDao.selectByResourceTypeAndCodeAndResourceIdAndAuthType(resourceType, userId,
                List.of(resourceIds), "dataAuth");
    }

    @Override
    public List<Authority> queryAuthority(String userId, String resourceId) {
        // Unlike queryDataAuthPolicy, the ids here are split on ',', for example "app1,tenantA".
        String[] split = resourceId.split(",");
        return authorityMongoDao.selectBySubjectCodeAndResourceId(userId, List.of(split));
    }

    @Override
    public List<AuthUserInfo> queryNormalUsers(String resourceType, String resourceId) {
        //查询租户下所有用户
        String tenantId = tenantService.getTenantByToken(CurThreadInfoUtils.getToken());
        // Reads only the first page of at most 1000 tenant users, so users beyond that page never
        // appear in the result.
        TenantUserResult tenantUserResult = deployServiceV2ApiHelper.allUserInTenant(tenantId, CurThreadInfoUtils.getToken(), 1000, 1);
        // A failed or empty lookup gives an empty list rather than null.
        if (tenantUserResult == null) {
            return new ArrayList<>();
        }
        List<ResourceRole> resourceRoles = queryResourceRoleUser(resourceType, resourceId);
        List<String> userWithRole = resourceRoles.stream().map(item -> item.getUserId()).collect(Collectors.toList());
        List<Map<String, Object>> userList = tenantUserResult.getUserList();
        // Drops every user who already has any role row, pending or passed, of this type on this
        // resource. The user map's "id" is matched against the role's userId.
        userList.removeIf(item -> userWithRole.contains(item.get("id")));
        // Converting each user map to AuthUserInfo by a JSON round trip maps fields by name. Map
        // keys with no matching property are dropped.
        List<AuthUserInfo> res = userList.stream().map(u -> JSONObject.parseObject(JSONObject.toJSONString(u), AuthUserInfo.class)).collect(Collectors.toList());
        return res;
    }

    @Override
    public void updateTenantCreator(String userId) {
        Update update = new Update();
        // The user id is stored in the field named tenantCreatorEmail, which queryResourceRoleUser
        // later compares against resourceRole user ids.
        update.set("tenantCreatorEmail", userId);
        String tenantId = tenantService.getTenantByToken(CurThreadInfoUtils.getToken());
        // Changes at most one creator record for the tenant. If none exists, nothing is written.
        mongoPrimaryRepositoryDecorator.updateFirst(new Query(Criteria.where("tenantId").is(tenantId)), update, "sys_tenantCreatorInfo");
    }

    /*为已有应用的创建者补授应用管理员角色*/
    @Override
    public void initAppMgr() {
        // Scans the whole application collection with an empty query, across all tenants, as raw
        // JSON documents.
        List<JSONObject> applications = mongoPrimaryRepositoryDecorator.find(new Query(), JSONObject.class, "application");
        for (JSONObject application : applications) {
            String createBy = application.getString("createBy");
            String editBy = application.getString("editBy");
            // Falls back to the last editor when the creator is blank. An application with neither
            // is skipped.
            if (StrUtil.isBlank(createBy)) {
                createBy = editBy;
            }
            if (StrUtil.isNotBlank(createBy)) {
                // Only names that exist in the user store get a role, so deleted or unknown users
                // are skipped.
                UserPO user = userPoMongoDao.selectByName(createBy);
                if (user != null) {
                    // Skips applications whose creator already has an application:mgr role row, in
                    // any status, on that code.
                    ResourceRole resourceRole = mongoPrimaryRepositoryDecorator.findOne(new Query(Criteria.where("userId").is(createBy)
                            .and("resourceId").is(application.getString("code")).and("role").is("application:mgr")), ResourceRole.class, "resourceRole");
                    if (resourceRole == null) {
                        GrantAuthParam grantAuthParam = new GrantAuthParam().setUserId(createBy).setStatus("PASSED").setRole("application:mgr").setApplication(application.getString("code"));
                        // Goes through grantAuth, so the usual same-type cleanup, template
                        // expansion and log entry apply. A token must be set on the thread.
                        grantAuth(grantAuthParam);
                    }
                }
            }
        }
    }

    @Override
    public void removeAuth(GrantAuthParam grantAuthParam, boolean log) {
        String userId = grantAuthParam.getUserId();
        String role = grantAuthParam.getRole();
        String application = grantAuthParam.getApplication();
        // Resolves the resource id with the same rules as grantAuth, so a revocation hits the rows
        // that grant created.
        String resourceId = getResourceId(role, application);
        mongoPrimaryRepositoryDecorator.remove(new Query(Criteria.where("accreditRole").is(role).and("resourceId").is(resourceId)
                .and("accreditObject").is(userId)), "resourceAuthorization");
        // Pattern.quote keeps characters in the user id or role literal. The prefix matches every
        // "user#role#policyN" row, for example policy1 through policy3.
        mongoPrimaryRepositoryDecorator.remove(new Query(Criteria.where("code").regex("^" + Pattern.quote(userId + "#" + role + "#policy")).and("resourceId").is(resourceId)), "authorityPolicy");
        mongoPrimaryRepositoryDecorator.remove(new Query(Criteria.where("accreditRole").is(role).and("subjectCode").is(userId)
                .and("resourceId").is(resourceId)), "authority");
        // The four deletes do not depend on each other. A missing row in one collection does not
        // stop the others.
        mongoPrimaryRepositoryDecorator.remove(new Query(Criteria.where("resourceId").is(resourceId).and("userId").is(userId).and("role").is(role)), "resourceRole");
        // grantAuth passes false when it replaces a same-type role, so only explicit revocations
        // are logged.
        if (log) {
            saveAuthLog(grantAuthParam, "removeAuth");
        }
    }

    @Override
    public void applyForAuth(GrantAuthParam grantAuthParam) {
        /*查看该用户是否已申请过该角色*/
        String resourceId = getResourceId(grantAuthParam.getRole(), grantAuthParam.getApplication());
        Criteria criteria = Criteria.where("accreditRole").is(grantAuthParam.getRole())
                .and("accreditObject").is(grantAuthParam.getUserId()).and("resourceId").is(resourceId);
        // Any existing record for this user, role and resource counts, pending or passed. A second
        // request for a role already granted is refused as well.
        long count = mongoPrimaryRepositoryDecorator.count(new Query(criteria), ResourceAuthorization.class, "resourceAuthorization");
        if (count > 0) {
            throw new BusinessException("您已申请过该角色！");
        }
        //保存审核记录
        ResourceAuthorization resourceAuthorization = new ResourceAuthorization();
        // The status comes from the caller, while the resourceRole row below is always saved as
        // TO_AUDIT. The description is kept so reviewers see the reason.
        resourceAuthorization.setAccreditRole(grantAuthParam.getRole()).setCode(grantAuthParam.getUserId() + ":" + grantAuthParam.getRole())
                .setAccreditRole(grantAuthParam.getRole()).setAccreditObject(grantAuthParam.getUserId())
                .setResourceType(PermissionPolicyEnum.getResourceTypeByRole(grantAuthParam.getRole()))
                .setStatus(grantAuthParam.getStatus())
                .setResourceId(resourceId)
                .setDescription(grantAuthParam.getDescription());
        mongoPrimaryRepositoryDecorator.insert(resourceAuthorization, "resourceAuthorization");

        //保存resourceRole
        saveResourceRole(grantAuthParam, AuthStatusEnum.TO_AUDIT.name());

        //记录日志
        saveAuthLog(grantAuthParam, "applyAuth");

        //给应用管理员发送通知
        try {
            // Looks up the passed application:mgr users on the resolved resource id. When none
            // exist the result is null, and the notification is skipped.
            List<String> roles = getApplicationRoleUser(resourceId);
            JSONObject jsonObject = tenantService.getTenantInfoByToken(CurThreadInfoUtils.getToken());
            if (CollUtil.isNotEmpty(roles)) {
                UserMessageNotification messageNotification = new UserMessageNotification();
                messageNotification.setUserId(grantAuthParam.getUserId());
                messageNotification.setApplication(grantAuthParam.getApplication());
                messageNotification.setRole(grantAuthParam.getRole());
                messageNotification.setUserIds(roles);
                // The notice is valid for one calendar day, from now until the same time tomorrow.
                Date date = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                Date nextDay = calendar.getTime();
                messageNotification.setType(MessageTypeEnum.AUTH_NOTICE.getCode());
                messageNotification.setValidTime(date);
                messageNotification.setInvalidTime(nextDay);
                messageNotification.setTopicType(MqttTopicTypeEnum.USER.getType());
                Map<String, MultiLanguageDTO<String>> lang = new HashMap<>();
                // One text serves as writing and content. The en_US entry carries the same text as
                // zh_CN, and only zh_TW is translated.
                String value = "用户" + jsonObject.get("name") + "申请" + jsonObject.get("tenantName") + "租户下" + resourceId + "应用操作权限，需前往应用进行授权处理。";
                messageNotification.setWriting(value);
                MultiLanguageDTO<String> valueLang = new MultiLanguageDTO<>();
                valueLang.setZh_CN(value);
                valueLang.setEn_US(value);
                valueLang.setZh_TW(translateService.getTranslateLocale(value, "zh_TW"));
                lang.put("writing", valueLang);
                messageNotification.setTitle("权限申请");
                MultiLanguageDTO<String> title = new MultiLanguageDTO<>();
                title.setZh_CN(messageNotification.getTitle());
                title.setEn_US(messageNotification.getTitle());
                title.setZh_TW(translateService.getTranslateLocale(messageNotification.getTitle(), "zh_TW"));
                lang.put("title", title);
                messageNotification.setContent(value);
                lang.put("content", valueLang);
                messageNotification.setLang(lang);
                // A random UUID keeps each notification code unique, for example "AUTH_MN_"
                // followed by 36 characters.
                messageNotification.setCode("AUTH_MN_" + UUID.randomUUID());
                messageNotification.setStatus(1);
                // Saved to the decorator's default collection for this type, and the returned
                // instance replaces the local one.
                messageNotification = mongoPrimaryRepositoryDecorator.insert(messageNotification);
                messageNotification.setStatus(2);
            }
        } catch (Exception e) {
            log.error("发送权限申请通知失败" + e.getMessage());
        }
    }

    /**
     * Despite the parameter name, the value is matched as a resourceId. The criteria require an
     * application-type, passed application:mgr row.
     */
    private List<String> getApplicationRoleUser(String application) {
        Criteria criteria = Criteria.where("resourceId").is(application).and("role").is("application:mgr")
                .and("resourceType").is("application").and("status").is("PASSED");
        Query query = new Query(criteria);
        // Loads only the userId field, since the other fields are not needed.
        query.fields().include("userId");
        List<ResourceRole> resourceRoles = mongoPrimaryRepositoryDecorator.find(query, ResourceRole.class, "resourceRole");
        if (CollUtil.isNotEmpty(resourceRoles)) {
            return resourceRoles.stream().map(ResourceRole::getUserId).collect(Collectors.toList());
        }
        // Returns null, not an empty list, when no manager exists. The caller checks with
        // isNotEmpty.
        return null;
    }

    /**
     * Writes one resourceRole row unless the same user, role, type and resource already has one.
     * An existing row keeps its status, even if a different status is passed.
     */
    private void saveResourceRole(GrantAuthParam grantAuthParam, String status) {
        String userId = grantAuthParam.getUserId();
        String role = grantAuthParam.getRole();
        // The resource type derives from the role through the permission enum, for example
        // "application" for "application:actor".
        String resourceType = PermissionPolicyEnum.getResourceTypeByRole(grantAuthParam.getRole());
        //判断用户是否已有该角色
        Criteria criteria = Criteria.where("userId").is(userId).and("role").is(role).and("resourceType").is(resourceType);
        //保存用户角色
        ResourceRole resourceRole;
        String resourceId = null;
        //针对不同类型的资源角色查询不同的资源
        switch (resourceType) {
            case "application":
                // Uses the raw application argument, not getResourceId, so a blank application
                // stays blank here. The tenant fallback is not applied.
                resourceId = grantAuthParam.getApplication();
                criteria.and("resourceId").is(grantAuthParam.getApplication());
                break;
            case "assignment":
                resourceId = grantAuthParam.getAssignment();
                criteria.and("resourceId").is(resourceId);
                break;
            // These five types are tenant-wide, so the row is keyed by the tenant on the current
            // token, with no fallback lookup.
            case "tenant":
            case "publish":
            case "dataStandard":
            case "result":
            case "integration":
                //表示租户级别的资源角色
                String tenantId = CurThreadInfoUtils.getCurTokenTenant().getTenantId();
                resourceId = tenantId;
                criteria.and("resourceId").is(tenantId);
                break;
            // For any other type the resourceId stays null and the lookup ignores the resource.
            default:
                break;
        }
        resourceRole = mongoPrimaryRepositoryDecorator.findOne(new Query(criteria), ResourceRole.class, "resourceRole");
        //若用户已有该角色则不保存
        if (resourceRole == null) {
            // The nickname and photo are copied from the user store when the user exists, and are
            // null otherwise.
            UserPO userPO = userPoMongoDao.selectByName(grantAuthParam.getUserId());
            resourceRole = new ResourceRole().setStatus(status).setRole(role).setUserId(userId)
                    .setUserName(userPO == null ? null : userPO.getNickName()).setResourceId(resourceId).setResourceType(resourceType)
                    .setUserPhoto(userPO == null ? null : userPO.getPhoto())
                    .setDescription(grantAuthParam.getDescription());
            mongoPrimaryRepositoryDecorator.insert(resourceRole, "resourceRole");
        }
    }

    @Override
    public void auditAuth(GrantAuthParam grantAuthParam) {
        // The resource type is used below to limit updates and deletes to pending records of the
        // same kind.
        String resourceId = getResourceId(grantAuthParam.getRole(), grantAuthParam.getApplication());
        String resourceType = PermissionPolicyEnum.getResourceTypeByRole(grantAuthParam.getRole());
        //要求必须有待审核的记录才能审核
        long count = mongoPrimaryRepositoryDecorator.count(new Query(Criteria.where("accreditObject").is(grantAuthParam.getUserId())
                .and("resourceId").is(resourceId).and("status").is(AuthStatusEnum.TO_AUDIT.name())), ResourceAuthorization.class, "resourceAuthorization");
        if (count > 0) {
            String status = grantAuthParam.getStatus();
            // Any status other than PASSED is treated as rejection.
            if (AuthStatusEnum.PASSED.toString().equals(status)) {
                //审核通过 修改审核记录和resourceRole记录 新增权限记录
                Update update = new Update();
                update.set("status", AuthStatusEnum.PASSED.toString());
                // The approved role and code are taken from the review request, so a reviewer can
                // approve a different role of the same type than the one applied for.
                update.set("accreditRole", grantAuthParam.getRole());
                update.set("code", grantAuthParam.getUserId() + ":" + grantAuthParam.getRole());
                // The match is on user, resource, type and pending status, so only the first
                // pending record is updated.
                mongoPrimaryRepositoryDecorator.updateFirst(new Query(Criteria.where("accreditObject").is(grantAuthParam.getUserId())
                        .and("resourceId").is(resourceId).and("resourceType").is(resourceType).and("status").is(AuthStatusEnum.TO_AUDIT.name()))
                        , update, "resourceAuthorization");

                // A new Update is needed because resourceRole stores the role under "role", not
                // "accreditRole".
                update = new Update();
                update.set("status", AuthStatusEnum.PASSED.toString());
                update.set("role", grantAuthParam.getRole());
                mongoPrimaryRepositoryDecorator.updateFirst(new Query(Criteria.where("userId").is(grantAuthParam.getUserId())
                        .and("resourceId").is(resourceId).and("resourceType").is(resourceType).and("status").is(AuthStatusEnum.TO_AUDIT.name())), update, "resourceRole");

                // The permission template is loaded after the pending records are updated, with
                // the reviewed role and the current tenant.
                UserPermission userPermission = getUserPermission(grantAuthParam);

                Authority authority = mongoPrimaryRepositoryDecorator.findOne(new Query(Criteria.where("subjectCode").is(grantAuthParam.getUserId())
                        .and("accreditRole").is(grantAuthParam.getRole()).and("application").is(grantAuthParam.getApplication())), Authority.class, "authority");
                // Policies and authorities are only added if no matching authority exists, so a
                // repeated approval does not duplicate rows.
                if (authority == null) {
                    accreditAuth(grantAuthParam, userPermission);
                }
            } else {
                // On rejection, the pending authorization is deleted, along with every
                // pending resourceRole the user holds of this type on the resource.
                Criteria criteria = Criteria.where("accreditObject").is(grantAuthParam.getUserId())
                        .and("resourceId").is(resourceId).and("resourceType").is(resourceType).and("status").is(AuthStatusEnum.TO_AUDIT.name());
                mongoPrimaryRepositoryDecorator.remove(new Query(criteria), "resourceAuthorization");
                criteria = Criteria.where("userId").is(grantAuthParam.getUserId())
                        .and("resourceId").is(resourceId).and("resourceType").is(resourceType).and("status").is(AuthStatusEnum.TO_AUDIT.name());
                mongoPrimaryRepositoryDecorator.remove(new Query(criteria), "resourceRole");
            }
        } else {
            throw new BusinessException(ResultCode.NO_AUDIT.code(), ResultCode.NO_AUDIT.message());
        }
        // Reached after both approval and rejection, and the log entry records the reviewed status
        // in its parameters.
        saveAuthLog(grantAuthParam, "auditAuth");
    }

    /**
     * Reads the role's JSON template from the classpath folder permission/template/ and fills in
     * its placeholders. The parsed UserPermission supplies the policies a grant stores.
     */
    private UserPermission getUserPermission(GrantAuthParam grantAuthParam) {
        //获取角色对应的策略
        //读取资源文件
        String tenantId = CurThreadInfoUtils.getCurTokenTenant().getTenantId();
        // Same fallback as getResourceId: the cached token tenant, or a fresh lookup when that is
        // blank.
        if (StringUtils.isBlank(tenantId)) {
            tenantId = tenantService.getTenantByToken(CurThreadInfoUtils.getToken());
        }
        String templateFile = PermissionPolicyEnum.getTemplateByRole(grantAuthParam.getRole());
        String json = ResourceUtil.readUtf8Str("permission/template/" + templateFile);
        // Values are escaped for JSON before they are substituted, so a quote or backslash in an
        // id cannot break the template's string literals.
        json = StrUtil.replace(json, "${tenantId}", escapeJsonValue(tenantId));
        json = StrUtil.replace(json, "${appId}", escapeJsonValue(grantAuthParam.getApplication()));
        json = StrUtil.replace(json, "${code}", escapeJsonValue(grantAuthParam.getAssignment()));
        // Each call parses a fresh object, so callers may set codes and roles on the returned
        // policies without affecting other grants.
        UserPermission userPermission = JSON.parseObject(json, UserPermission.class);
        return userPermission;
    }

    /**
     * Turns a string into the body of a JSON string literal, without the surrounding quotes.
     */
    private static String escapeJsonValue(String value) {
        if (value == null) {
            return null;
        }
        // For example a"b becomes "a\"b" and the cut below yields a\"b. A null input returns null
        // before this point.
        String quoted = JSON.toJSONString(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Stores the policy and authority rows for an approved request. The code scheme and resource
     * id match grantAuth, so removeAuth can revoke them the same way.
     */
    private void accreditAuth(GrantAuthParam grantAuthParam, UserPermission userPermission) {
        String application = grantAuthParam.getApplication();
        String role = grantAuthParam.getRole();
        // Resolved the same way as in grantAuth, so approved rows share the tenant-or-application
        // key.
        String resourceId = getResourceId(role, application);
        //保存策略和授权关系
        List<AuthorityPolicy> permission = userPermission.getPermission();
        int index = 1;
        for (AuthorityPolicy authorityPolicy : permission) {
            String policyCode = grantAuthParam.getUserId() + "#" + grantAuthParam.getRole() + "#policy" + index;
            // The template policies are changed in place before insert, so each list from
            // getUserPermission should feed one grant only.
            authorityPolicy.setCode(policyCode).setAccreditRole(grantAuthParam.getRole());
            mongoPrimaryRepositoryDecorator.insert(authorityPolicy, "authorityPolicy");
            Authority authority = new Authority().setAccreditRole(grantAuthParam.getRole())
                    .setRelatePolicy(authorityPolicy.getCode())
                    .setCode(grantAuthParam.getUserId() + "#" + grantAuthParam.getRole() + "#authority" + index)
                    .setSubjectCode(grantAuthParam.getUserId())
                    .setSubjectType(SubjectTypeEnum.USER.toString())
                    .setResourceId(resourceId);
            mongoPrimaryRepositoryDecorator.insert(authority, "authority");
            index++;
        }
    }

    @Override
    public List<AuthorityPolicy> queryFuncAuthPolicy(QueryAuthParam queryAuthParam) {
        String resourceType = queryAuthParam.getResourceType();
        String userId = queryAuthParam.getUserId();
        // Matches any policy whose code starts with the user id and '#', quoted as a literal. Codes have the
        // form "user#role#policyN", written by grantAuth and accreditAuth.
        Criteria queryCondition = Criteria.where("code").regex("^" + Pattern.quote(userId + "#"))
                .and("resourceType").is(resourceType)
                .and("authType").is(queryAuthParam.getAuthType());
        String resourceId = queryAuthParam.getResourceId();
        // With ids given, policies on any listed id or on the token tenant match. Without ids,
        // only tenant-level policies match.
        if (StrUtil.isNotBlank(resourceId)) {
            String[] split = resourceId.split(";");
            Criteria criteria = new Criteria().orOperator(Criteria.where("resourceId").in(split),
                    Criteria.where("resourceId").is(tenantService.getTenantByToken(CurThreadInfoUtils.getToken())));
            queryCondition.andOperator(criteria);
        } else {
            resourceId = tenantService.getTenantByToken(CurThreadInfoUtils.getToken());
            queryCondition.andOperator(Criteria.where("resourceId").is(resourceId));
        }

        List<AuthorityPolicy> policyList = mongoPrimaryRepositoryDecorator.find(new Query(queryCondition),
                AuthorityPolicy.class, "authorityPolicy");
        //policy去重
        Map<String, List<AuthorityPolicy>> collect = removeDuplicatePolicy(policyList);
        List<AuthorityPolicy> result = new ArrayList<>();
        // With no policy at all, the result is an empty deny list followed by an empty allow list.
        // It has the same shape as a merged result.
        if (CollUtil.isEmpty(collect)) {
            AuthorityPolicy allowPolicy = new AuthorityPolicy();
            allowPolicy.setEffect("allow");
            allowPolicy.setAction(new ArrayList<>());
            AuthorityPolicy denyPolicy = new AuthorityPolicy();
            denyPolicy.setEffect("deny");
            denyPolicy.setAction(new ArrayList<>());
            result.add(denyPolicy);
            result.add(allowPolicy);
            return result;
        }
        collect.forEach((k, v) -> {
            List<AuthorityPolicy> mergedPolicy = mergePolicy(v, resourceType);
            for (AuthorityPolicy authorityPolicy : mergedPolicy) {
                // Restores the resource id from the group key, taking the text after the first
                // colon. For example "application:app1" gives "app1".
                authorityPolicy.setResourceId(k.substring(k.indexOf(":") + 1));
            }
            result.addAll(mergedPolicy);
        });
        return result;
    }

    /**
     * Groups policies by "resourceType:resourceId" and drops groups made redundant by a wildcard
     * "type:*" group.
     */
    private Map<String, List<AuthorityPolicy>> removeDuplicatePolicy(List<AuthorityPolicy> policyList) {
        Map<String, List<AuthorityPolicy>> collect = policyList.stream().collect(Collectors.groupingBy(item -> item.getResourceType() + ":" + item.getResourceId()));
        Set<String> keySet = collect.keySet();
        // Collects the type part of every wildcard key, for example "application" from
        // "application:*".
        List<String> allResources = keySet.stream().filter(item -> item.endsWith(":*"))
                .map(item -> item.substring(0, item.indexOf(":"))).collect(Collectors.toList());
        Set<Map.Entry<String, List<AuthorityPolicy>>> entries = collect.entrySet();
        Iterator<Map.Entry<String, List<AuthorityPolicy>>> iterator = entries.iterator();
        for (String resType : allResources) {
            while (iterator.hasNext()) {
                Map.Entry<String, List<AuthorityPolicy>> entry = iterator.next();
                // A key is matched by prefix on the type and kept if it is the wildcard itself, so
                // "application:app1" is dropped while "application:*" stays.
                if (entry.getKey().startsWith(resType) && !entry.getKey().endsWith(":*")) {
                    iterator.remove();
                }
            }
        }
        return collect;
    }

    @Override
    public List<ResourceRole> queryResourceRoleUser(String resourceType, String resourceId) {
        Criteria criteria = Criteria.where("resourceType").is(resourceType);
        //查询租户管理员
        String tenantId = tenantService.getTenantByToken(CurThreadInfoUtils.getToken());
        // Loads the current user's authorities on the tenant to see whether they are tenant
        // super-admin.
        List<Authority> authorityList = queryAuthority(UserHelper.getCurrentUser().getName(), tenantId);
        boolean isTenantSuper = authorityList.stream().filter(item -> item.getAccreditRole().equals(PermissionPolicyEnum.TENANT_SA.getRole())).findAny().isPresent();
        // Tenant super-admins are loaded for every case, and every case except tenant and default
        // merges them into the list through sortRoles.
        List<ResourceRole> tenantRoles = mongoPrimaryRepositoryDecorator.find(new Query(Criteria.where("resourceId").in(tenantId)
                .and("resourceType").is("tenant").and("role").is(PermissionPolicyEnum.TENANT_SA.getRole())), ResourceRole.class, "resourceRole");
        switch (resourceType) {
            case "application":
                Application application = applicationServiceV2.getByCode(resourceId);
                criteria.and("resourceId").is(resourceId);

                // For applications, the authority list is reloaded for the application itself to
                // test for application manager.
                authorityList = queryAuthority(UserHelper.getCurrentUser().getName(), resourceId);
                boolean isAppMgr = authorityList.stream().filter(item -> item.getAccreditRole().equals(PermissionPolicyEnum.APP_MGR.getRole())).findAny().isPresent();
                // Managers of this resource and tenant super-admins also see pending requests.
                // Everyone else sees only passed roles.
                if (!isAppMgr && !isTenantSuper) {
                    criteria.and("status").is(AuthStatusEnum.PASSED.name());
                }
                List<ResourceRole> resourceRoles = mongoPrimaryRepositoryDecorator.find(new Query(criteria), ResourceRole.class, "resourceRole");
                for (ResourceRole resourceRole : resourceRoles) {
                    // Marks only the first row whose user created the application. A null
                    // application here would throw.
                    if (resourceRole.getUserId().equals(application.getCreateBy())) {
                        resourceRole.setCreator(true);
                        break;
                    }
                }
                return sortRoles(tenantRoles, resourceRoles);
            case "dataStandard":
                // The tenant-level cases reuse the authorities loaded on the tenant id, since
                // these roles are stored against the tenant.
                boolean dataStandardMgr = authorityList.stream().filter(item -> item.getAccreditRole().equals(PermissionPolicyEnum.DATA_STD_MGR.getRole())).findAny().isPresent();
                if (!dataStandardMgr && !isTenantSuper) {
                    criteria.and("status").is(AuthStatusEnum.PASSED.name());
                }
                criteria.and("resourceId").is(tenantId);
                resourceRoles = mongoPrimaryRepositoryDecorator.find(new Query(criteria), ResourceRole.class, "resourceRole");
                return sortRoles(tenantRoles, resourceRoles);
            case "publish":
                boolean publishMgr = authorityList.stream().filter(item -> item.getAccreditRole().equals(PermissionPolicyEnum.PUBLISH_MGR.getRole())).findAny().isPresent();
                if (!publishMgr && !isTenantSuper) {
                    criteria.and("status").is(AuthStatusEnum.PASSED.name());
                }
                criteria.and("resourceId").is(tenantId);
                resourceRoles = mongoPrimaryRepositoryDecorator.find(new Query(criteria), ResourceRole.class, "resourceRole");
                return sortRoles(tenantRoles, resourceRoles);
            case "result":
                boolean resultMgr = authorityList.stream().filter(item -> item.getAccreditRole().equals(PermissionPolicyEnum.RESULT_MGR.getRole())).findAny().isPresent();
                if (!resultMgr && !isTenantSuper) {
                    criteria.and("status").is(AuthStatusEnum.PASSED.name());
                }
                criteria.and("resourceId").is(tenantId);
                resourceRoles = mongoPrimaryRepositoryDecorator.find(new Query(criteria), ResourceRole.class, "resourceRole");
                return sortRoles(tenantRoles, resourceRoles);
            case "integration":
                boolean integrationMgr = authorityList.stream().filter(item -> item.getAccreditRole().equals(PermissionPolicyEnum.INTEGRATION_MGR.getRole())).findAny().isPresent();
                if (!integrationMgr && !isTenantSuper) {
                    criteria.and("status").is(AuthStatusEnum.PASSED.name());
                }
                criteria.and("resourceId").is(tenantId);
                resourceRoles = mongoPrimaryRepositoryDecorator.find(new Query(criteria), ResourceRole.class, "resourceRole");
                return sortRoles(tenantRoles, resourceRoles);
            case "tenant":
                criteria.and("resourceId").is(tenantId);
                // Only a tenant super-admin sees pending tenant roles.
                if (!isTenantSuper) {
                    criteria.and("status").is(AuthStatusEnum.PASSED.name());
                }
                resourceRoles = mongoPrimaryRepositoryDecorator.find(new Query(criteria), ResourceRole.class, "resourceRole");
                SysTenantCreatorInfo sysTenantCreatorInfo = mongoPrimaryRepositoryDecorator.findOne(new Query(Criteria.where("tenantId").is(tenantId)), SysTenantCreatorInfo.class, "sys_tenantCreatorInfo");
                for (ResourceRole resourceRole : resourceRoles) {
                    // The creator check is skipped when the tenant has no creator record.
                    if (sysTenantCreatorInfo != null && resourceRole.getUserId().equals(sysTenantCreatorInfo.getTenantCreatorEmail())) {
                        resourceRole.setCreator(true);
                    }
                }
                // Creators move to the front. The sort is stable, so all other rows keep their
                // database order.
                sortByCreator(resourceRoles);
                //当前用户若为非创建者的租户管理员，排在第二位
                Iterator<ResourceRole> iterator = resourceRoles.iterator();
                ResourceRole currentUserRole = null;
                // Takes the current user's row out when it is a non-creator tenant super-admin, so
                // it can be placed right after the creator.
                while (iterator.hasNext()) {
                    ResourceRole resourceRole = iterator.next();
                    if (resourceRole.getUserId().equals(UserHelper.getCurrentUser().getName()) && PermissionPolicyEnum.TENANT_SA.getRole().equals(resourceRole.getRole())
                            && !resourceRole.isCreator()) {
                        currentUserRole = resourceRole;
                        iterator.remove();
                    }
                }
                if (currentUserRole != null) {
                    // Example: [creator, A, me] becomes [creator, A], then me goes in at index 1,
                    // giving [creator, me, A]. With [creator] left, me is appended.
                    if (resourceRoles.size() >= 2) {
                        resourceRoles.add(1, currentUserRole);
                    } else {
                        resourceRoles.add(currentUserRole);
                    }
                }
                return resourceRoles;
            default:
                // An unknown resource type returns null, not an empty list.
                return null;
        }
    }

    /**
     * Orders creators before non-creators and keeps every other pair in place. Collections.sort is
     * stable, so equal rows keep their order.
     */
    private void sortByCreator(List<ResourceRole> resourceRoles) {
        Collections.sort(resourceRoles, (o1, o2) -> {
            if (o1.isCreator() && !o2.isCreator()) {
                return -1;
            } else if (!o1.isCreator() && o2.isCreator()) {
                return 1;
            }
            return 0;
        });
    }

    /**
     * Builds the display order: pending requests, creators, tenant super-admins who hold no
     * manager role here, managers, then actors.
     */
    public List<ResourceRole> sortRoles(List<ResourceRole> tenantRoles, List<ResourceRole> resourceRoles) {
        //tenantRoles的所有角色isTenantSuper标注为true
        tenantRoles.stream().forEach(item -> item.setIsTenantSuper(true));
        // With no resource roles, the result is just a copy of the tenant super-admins.
        if (resourceRoles == null) {
            resourceRoles = new ArrayList<>();
            resourceRoles.addAll(tenantRoles);
            return resourceRoles;
        }
        List<String> tenantSuperUserIds = tenantRoles.stream().map(item -> item.getUserId()).collect(Collectors.toList());
        List<ResourceRole> result = new ArrayList<>();
        List<ResourceRole> toAuditRoles = resourceRoles.stream().filter(r -> AuthStatusEnum.TO_AUDIT.name().equals(r.getStatus())).collect(Collectors.toList());
        List<ResourceRole> creators = resourceRoles.stream().filter(item -> item.isCreator()).collect(Collectors.toList());
        List<ResourceRole> managers = resourceRoles.stream().filter(item -> item.getRole().endsWith("mgr") && !item.isCreator()).collect(Collectors.toList());
        // Actors exclude tenant super-admins and pending rows, since those are listed in earlier
        // groups.
        List<ResourceRole> actors = resourceRoles.stream().filter(item -> item.getRole().endsWith("actor") && !tenantSuperUserIds.contains(item.getUserId())
                && !AuthStatusEnum.TO_AUDIT.name().equals(item.getStatus())).collect(Collectors.toList());
        //待审核
        if (CollUtil.isNotEmpty(toAuditRoles)) {
            result.addAll(toAuditRoles);
        }
        //创建者
        if (CollUtil.isNotEmpty(creators)) {
            result.addAll(creators);
        }
        //租户角色和管理员角色同一用户时，移除租户角色
        List<ResourceRole> tenantRoleArr = JSON.parseArray(JSON.toJSONString(tenantRoles)).toJavaList(ResourceRole.class);
        Iterator<ResourceRole> iterator = tenantRoleArr.iterator();
        while (iterator.hasNext()) {
            ResourceRole next = iterator.next();
            // A super-admin who also manages this resource is shown once, as a manager flagged
            // isTenantSuper, not as a separate tenant row.
            ResourceRole resourceRole = resourceRoles.stream().filter(item -> item.getUserId().equals(next.getUserId()) && item.getRole().endsWith("mgr")).findAny().orElse(null);
            if (resourceRole != null) {
                resourceRole.setIsTenantSuper(true);
                iterator.remove();
            }
        }
        result.addAll(tenantRoleArr);
        //管理员
        if (CollUtil.isNotEmpty(managers)) {
            //租户负责人在应用角色时也排在管理员前面
            managers.sort(Comparator.comparing((ResourceRole manager) -> manager.getIsTenantSuper(), Comparator.nullsLast(Boolean::compareTo)));
            result.addAll(managers);
        }
        //操作员
        if (CollUtil.isNotEmpty(actors)) {
            result.addAll(actors);
        }
        return result;
    }

    @Override
    public void authVerificationSingleWithoutComb(String resourceType, String resourceId, String[] requiredActions) {
        // Wraps the single check in a one-item condition. A false result throws a business
        // exception instead of returning.
        AuthQueryCondition authQueryCondition = new AuthQueryCondition().setAuthSingleQueryList(Arrays.asList(
                new AuthSingleQuery().setResourceType(resourceType)
                        .setResourceId(resourceId).setRequiredActions(requiredActions)
        ));
        if (!authApiService.funcAuthVerifySingle(authQueryCondition)) {
            throw new BusinessException("无权访问该接口!");
        }
    }

    @Override
    public Map<String, Boolean> authVerificationBatch(String resourceType, List<String> resourceIds, String[] requiredActions) {
        AuthBatchQuery authBatchQuery = new AuthBatchQuery()
                .setResourceType(resourceType)
                .setResourceIds(resourceIds)
                .setRequiredActions(requiredActions);
        // Returns the checker's map as is, keyed by the given resource ids, with no exception on
        // denial.
        return authApiService.funcAuthVerifyBatch(authBatchQuery);
    }

    @Override
    public void grantAuthToAssignment(GrantAuthParam grantAuthParam) {
        String role = grantAuthParam.getRole();
        String resourceId = grantAuthParam.getAssignment();
        //解析出授权角色 如application:actor -> application
        String roleType = role.substring(0, role.indexOf(":"));
        //更换授权对象时要先删除单前租户下此用户的授权角色，再重新授予角色，一个用户在一个租户下的同类角色唯一
        //查询该用户所在的权限角色
        Criteria c = Criteria.where("accreditRole").regex(roleType).and("subjectCode").is(grantAuthParam.getUserId())
                .and("resourceId").is(resourceId);
        List<Authority> roleAuthorityList = mongoPrimaryRepositoryDecorator.find(new Query(c), Authority.class, "authority");
        roleAuthorityList.stream().filter(item -> !item.getAccreditRole().equals(role)).forEach(item -> {
            GrantAuthParam build = new GrantAuthParam().setRole(item.getAccreditRole()).setAssignment(grantAuthParam.getAssignment()).setUserId(grantAuthParam.getUserId());
            removeAuth4Assign(build, false);
        });
        // The template's ${code} placeholder receives the assignment, so the stored policies point
        // at it.
        UserPermission userPermission = getUserPermission(grantAuthParam);
        /*查询用户是否有单前需要授权的资源角色*/
        Criteria criteria = Criteria.where("subjectCode").is(grantAuthParam.getUserId())
                .and("accreditRole").is(grantAuthParam.getRole()).and("resourceId").is(resourceId);
        // Existing authority rows for this user, role and assignment skip the inserts and the log
        // entry, as in grantAuth.
        long count = mongoPrimaryRepositoryDecorator.count(new Query(criteria), Authority.class, "authority");
        //用户在该应用下无该角色权限 增加对应权限
        if (count == 0) {
            //保存资源角色
            ResourceAuthorization resourceAuthorization = new ResourceAuthorization();
            resourceAuthorization.setAccreditRole(grantAuthParam.getRole()).setCode(grantAuthParam.getUserId() + ":" + grantAuthParam.getRole())
                    .setAccreditRole(grantAuthParam.getRole()).setAccreditObject(grantAuthParam.getUserId())
                    .setResourceType(PermissionPolicyEnum.getResourceTypeByRole(grantAuthParam.getRole()))
                    .setStatus(grantAuthParam.getStatus())
                    .setResourceId(resourceId);
            mongoPrimaryRepositoryDecorator.insert(resourceAuthorization, "resourceAuthorization");
            //保存策略和授权表
            List<AuthorityPolicy> permission = userPermission.getPermission();
            int index = 1;
            for (AuthorityPolicy authorityPolicy : permission) {
                // Uses the same "user#role#policyN" scheme as grantAuth, so removeAuth4Assign can
                // find these rows by prefix.
                String policyCode = grantAuthParam.getUserId() + "#" + grantAuthParam.getRole() + "#policy" + index;
                authorityPolicy.setCode(policyCode).setAccreditRole(grantAuthParam.getRole());
                mongoPrimaryRepositoryDecorator.insert(authorityPolicy, "authorityPolicy");
                Authority authority = new Authority().setAccreditRole(grantAuthParam.getRole())
                        .setRelatePolicy(authorityPolicy.getCode())
                        .setCode(grantAuthParam.getUserId() + "#" + grantAuthParam.getRole() + "#authority" + index)
                        .setSubjectCode(grantAuthParam.getUserId())
                        .setSubjectType(SubjectTypeEnum.USER.toString())
                        .setResourceId(resourceId);
                mongoPrimaryRepositoryDecorator.insert(authority, "authority");
                index++;
            }

            //保存resourceRole
            saveResourceRole(grantAuthParam, AuthStatusEnum.PASSED.name());
            //记录日志
            saveAuthLog(grantAuthParam, "grantAuth");
        }
    }

    @Override
    public List<ResourceRole> queryAssignResourceRoleUser(String resourceType, String resourceId, String assignId, String collection) {
        //查询租户管理员
        String tenantId = tenantService.getTenantByToken(CurThreadInfoUtils.getToken());
        // Loads tenant super-admins so sortRoles can merge them into the listing.
        List<ResourceRole> tenantRoles = mongoPrimaryRepositoryDecorator.find(new Query(Criteria.where("resourceId").in(tenantId)
                .and("resourceType").is("tenant").and("role").is(PermissionPolicyEnum.TENANT_SA.getRole())), ResourceRole.class, "resourceRole");
        Criteria cri = Criteria.where("resourceType").is(resourceType);
        cri.and("resourceId").is(resourceId);
        //保证应用角色不返回待审核数据
        cri.and("status").is(AuthStatusEnum.PASSED.name());
        //查询应用角色，非租户角色
        List<ResourceRole> appResourceRoles = mongoPrimaryRepositoryDecorator.find(new Query(cri), ResourceRole.class, "resourceRole");

        // The owning document is read by code from whichever collection the caller names, and it
        // must exist and carry createBy.
        JSONObject assign = mongoPrimaryRepositoryDecorator.findOne(new Query(Criteria.where("code").is(assignId)), JSONObject.class, collection);
        List<ResourceRole> sortRoles = sortRoles(tenantRoles, appResourceRoles);
        for (ResourceRole role : sortRoles) {
            // A substring test on createBy, not an equality test. The flag is set after sorting,
            // so it does not move the row, and it stops at the first match.
            if (assign.getString("createBy").contains(role.getUserId())) {
                role.setCreator(true);
                break;
            }
        }
        return sortRoles;
    }

    @Override
    public void removeAuth4Assign(GrantAuthParam grantAuthParam, boolean log) {
        String userId = grantAuthParam.getUserId();
        String role = grantAuthParam.getRole();
        // The assignment code is the resource id here, with no tenant fallback.
        String resourceId = grantAuthParam.getAssignment();
        mongoPrimaryRepositoryDecorator.remove(new Query(Criteria.where("accreditRole").is(role).and("resourceId").is(resourceId)
                .and("accreditObject").is(userId)), "resourceAuthorization");
        // Same prefix match as removeAuth, limited to the assignment.
        mongoPrimaryRepositoryDecorator.remove(new Query(Criteria.where("code").regex("^" + Pattern.quote(userId + "#" + role + "#policy")).and("resourceId").is(resourceId)), "authorityPolicy");
        mongoPrimaryRepositoryDecorator.remove(new Query(Criteria.where("accreditRole").is(role).and("subjectCode").is(userId)
                .and("resourceId").is(resourceId)), "authority");
        mongoPrimaryRepositoryDecorator.remove(new Query(Criteria.where("resourceId").is(resourceId).and("userId").is(userId).and("role").is(role)), "resourceRole");
        if (log) {
            saveAuthLog(grantAuthParam, "removeAuth");
        }
    }

    @Override
    public void removeAllAuth4Assign(GrantAuthParam grantAuthParam, boolean log) {
        String resourceId = grantAuthParam.getAssignment();
        // Removes every user's and every role's rows keyed by this assignment in all four
        // collections.
        mongoPrimaryRepositoryDecorator.remove(new Query(Criteria.where("resourceId").is(resourceId)), "resourceAuthorization");
        mongoPrimaryRepositoryDecorator.remove(new Query(Criteria.where("resourceId").is(resourceId)), "authorityPolicy");
        mongoPrimaryRepositoryDecorator.remove(new Query(Criteria.where("resourceId").is(resourceId)), "authority");
        mongoPrimaryRepositoryDecorator.remove(new Query(Criteria.where("resourceId").is(resourceId)), "resourceRole");
        if (log) {
            saveAuthLog(grantAuthParam, "removeAuth");
        }
    }

    /**
     * Orders assignment roles as creators, application roles of users with no manager role here,
     * managers, then actors not already listed among application roles.
     */
    private List<ResourceRole> sortRoles4Assign(List<ResourceRole> appResRoles, List<ResourceRole> assignResourceRoles) {
        // With no assignment roles, the result is a copy of the application roles.
        if (assignResourceRoles == null) {
            assignResourceRoles = new ArrayList<>();
            assignResourceRoles.addAll(appResRoles);
            return assignResourceRoles;
        }
        List<ResourceRole> result = new ArrayList<>();
        List<String> userIds = appResRoles.stream().map(ResourceRole::getUserId).collect(Collectors.toList());
        List<ResourceRole> creators = assignResourceRoles.stream().filter(item -> item.isCreator()).collect(Collectors.toList());
        List<ResourceRole> managers = assignResourceRoles.stream().filter(item -> item.getRole().endsWith("mgr") && !item.isCreator()).collect(Collectors.toList());
        List<ResourceRole> actors = assignResourceRoles.stream().filter(item -> item.getRole().endsWith("actor") && !userIds.contains(item.getUserId())).collect(Collectors.toList());
        //创建者
        if (CollUtil.isNotEmpty(creators)) {
            result.addAll(creators);
        }
        //应用角色和资源管理员角色同一用户，移除应用角色
        Iterator<ResourceRole> iterator = appResRoles.iterator();
        // Removes entries from the appResRoles list passed in, so the caller's list changes.
        while (iterator.hasNext()) {
            ResourceRole next = iterator.next();
            ResourceRole resourceRole = assignResourceRoles.stream().filter(item -> item.getUserId().equals(next.getUserId()) && item.getRole().endsWith("mgr")).findAny().orElse(null);
            if (resourceRole != null) {
                iterator.remove();
            }
        }
        result.addAll(appResRoles);
        //管理员
        if (CollUtil.isNotEmpty(managers)) {
            //租户负责人在应用角色时也排在管理员前面
            managers.sort(Comparator.comparing((ResourceRole manager) -> manager.getIsTenantSuper(), Comparator.nullsLast(Boolean::compareTo)));
            result.addAll(managers);
        }
        //操作员
        if (CollUtil.isNotEmpty(actors)) {
            result.addAll(actors);
        }
        return result;
    }

    /**
     * Merges all policies of one resource into one deny policy and one allow policy. Allow and
     * deny actions are first collected per accredited role.
     */
    private List<AuthorityPolicy> mergePolicy(List<AuthorityPolicy> policyList, String resourceType) {
        List<RolePolicy> rolePolicyList = new ArrayList<>();
        for (AuthorityPolicy authorityPolicy : policyList) {
            RolePolicy rolePolicy = rolePolicyList.stream().filter(item -> item.getRole().equals(authorityPolicy.getAccreditRole()))
                    .findAny().orElse(null);
            if (rolePolicy == null) {
                rolePolicy = new RolePolicy().setRole(authorityPolicy.getAccreditRole());
                rolePolicyList.add(rolePolicy);
            }
            String effect = authorityPolicy.getEffect();
            if ("allow".equals(effect)) {
                rolePolicy.addAllowAction(authorityPolicy.getAction());
            } else {
                rolePolicy.addDenyAction(authorityPolicy.getAction());
            }
        }
        List<AuthorityPolicy> result = new ArrayList<>();
        // "type:*" allows every action of the resource type. Example: resourceType "application"
        // looks for "application:*".
        boolean existsAllowAllAndNoDeny = rolePolicyList.stream().filter(item -> item.getAllowActions().contains(resourceType + ":*")
                && CollUtil.isEmpty(item.getDenyActions())).findAny().isPresent();
        boolean existsAllAllow = rolePolicyList.stream().filter(item -> item.getAllowActions().contains(resourceType + ":*")).findAny().isPresent();
        boolean existsDeny = rolePolicyList.stream().filter(item -> CollUtil.isNotEmpty(item.getDenyActions())).findAny().isPresent();
        // A role that allows everything and denies nothing wins outright. The result is allow
        // ["application:*"] and an empty deny list.
        if (existsAllowAllAndNoDeny) {
            AuthorityPolicy allowPolicy = new AuthorityPolicy();
            allowPolicy.setEffect("allow");
            allowPolicy.setAction(ListUtil.toList(resourceType + ":*"));
            AuthorityPolicy denyPolicy = new AuthorityPolicy();
            denyPolicy.setEffect("deny");
            denyPolicy.setAction(new ArrayList<>());
            result.add(denyPolicy);
            result.add(allowPolicy);
        } else if (existsAllAllow && existsDeny) {
            for (RolePolicy rolePolicy : rolePolicyList) {
                List<String> denyActions = rolePolicy.getDenyActions();
                if (CollUtil.isNotEmpty(denyActions)) {
                    List<RolePolicy> otherRolePolicyList = exceptRole(rolePolicy.getRole(), rolePolicyList);
                    Iterator<String> iterator = denyActions.iterator();
                    while (iterator.hasNext()) {
                        String denyAction = iterator.next();
                        Boolean allHasDeny = true;
                        for (RolePolicy policy : otherRolePolicyList) {
                            // Roles whose deny list is null are not counted. Example: A denies x
                            // and B's deny list is empty, so x is dropped. If B also denies x, it
                            // is kept.
                            if (policy.getDenyActions() != null && !policy.getDenyActions().contains(denyAction)) {
                                allHasDeny = false;
                            }
                        }
                        if (!allHasDeny) {
                            iterator.remove();
                        }
                    }
                }
            }
            // Kept deny actions from all roles are joined without removing duplicates. An action
            // denied by two roles appears twice.
            List<String> denyActions = new ArrayList<>();
            for (RolePolicy rolePolicy : rolePolicyList) {
                if (CollUtil.isNotEmpty(rolePolicy.getDenyActions())) {
                    denyActions.addAll(rolePolicy.getDenyActions());
                }
            }
            AuthorityPolicy allowPolicy = new AuthorityPolicy();
            allowPolicy.setEffect("allow");
            allowPolicy.setAction(ListUtil.toList(resourceType + ":*"));
            AuthorityPolicy denyPolicy = new AuthorityPolicy();
            denyPolicy.setEffect("deny");
            denyPolicy.setAction(denyActions);
            result.add(denyPolicy);
            result.add(allowPolicy);
        } else {
            AuthorityPolicy allowPolicy = new AuthorityPolicy();
            allowPolicy.setEffect("allow");
            allowPolicy.setAction(new ArrayList<>());
            AuthorityPolicy denyPolicy = new AuthorityPolicy();
            denyPolicy.setEffect("deny");
            denyPolicy.setAction(new ArrayList<>());
            result.add(denyPolicy);
            result.add(allowPolicy);
        }
        return result;
    }

    /**
     * Returns the other roles, leaving the list passed in unchanged.
     */
    private List<RolePolicy> exceptRole(String role, List<RolePolicy> rolePolicyList) {
        return rolePolicyList.stream().filter(item -> !item.getRole().equals(role)).collect(Collectors.toList());
    }
}
