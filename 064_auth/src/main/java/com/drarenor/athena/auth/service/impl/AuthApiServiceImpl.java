/*
 * Answers whether the current user may perform given actions on resources. Depending on the
 * configured mode, it grants everything, asks the local AuthService for policies, or posts the
 * query to the designer service over HTTP. In the last two cases the policies are fetched once for
 * all ids, split per resource, and judged by verifyAuthByQueryPolicy, which runs generalAuthLogic
 * on tenant-level policies before the rest. funcAuthVerifySingle combines single queries by AND or
 * OR, running a one-id batch for each.
 */
package com.drarenor.athena.auth.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.auth.domain.AuthBatchQuery;
import com.drarenor.athena.auth.domain.AuthQueryCondition;
import com.drarenor.athena.auth.domain.AuthSingleQuery;
import com.drarenor.athena.auth.domain.QueryAuthParam;
import com.drarenor.athena.auth.metadata.domain.AuthorityPolicy;
import com.drarenor.athena.auth.metadata.enums.AuthModeEnum;
import com.drarenor.athena.auth.metadata.enums.CombineTypeEnum;
import com.drarenor.athena.auth.service.AuthApiService;
import com.drarenor.athena.auth.service.AuthService;
import com.drarenor.athena.auth.service.UserService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class AuthApiServiceImpl implements AuthApiService {

    /**
     * Optional and lazily resolved; only the LOCAL mode branch calls it.
     */
    @Lazy
    @Autowired(required = false)
    private AuthService authService;

    @Lazy
    @Autowired
    private UserService userService;

    /**
     * FORBID, the default, skips all checks; LOCAL uses authService; any other value sends the
     * query to the designer service.
     */
    @Value(value = "${designer.auth.mode:FORBID}")
    private String authMode;
    /**
     * Base address that the queryAuthPolicy path is appended to in remote mode.
     */
    @Value(value = "${designer.domain:default}")
    private String designerDomain;


    @Override
    public Map<String, Boolean> funcAuthVerifyBatch(AuthBatchQuery authBatchQuery) {
        List<String> resourceIds = authBatchQuery.getResourceIds();
        String[] requiredActions = authBatchQuery.getRequiredActions();
        String resourceType = authBatchQuery.getResourceType();

        Map<String, Boolean> result = new HashMap<>();
        // Compared by enum name, so the property must match the constant's spelling and case
        // exactly.
        if (AuthModeEnum.FORBID.name().equals(authMode)) {
            // Every id maps to true without looking up policies; duplicate ids make
            // Collectors.toMap throw IllegalStateException.
            return resourceIds.stream().collect(Collectors.toMap(Function.identity(), k -> true));
        } else {
            List<AuthorityPolicy> policyList;
            if (AuthModeEnum.LOCAL.name().equals(authMode)) {
                QueryAuthParam queryAuthParam = new QueryAuthParam()
                        .setUserId(userService.getCurrentUser())
                        .setResourceType(resourceType)
                        .setResourceId(String.join(";", resourceIds));
                policyList = authService.queryFuncAuthPolicy(queryAuthParam);
            } else {
                if (userService == null) {
                    throw new RuntimeException("请实现com.drarenor.athena.auth.service.UserService接口");
                }
                QueryAuthParam queryAuthParam = new QueryAuthParam()
                        .setUserId(userService.getCurrentUser())
                        .setResourceType(resourceType)
                        .setResourceId(String.join(";", resourceIds));

                // Posts the same QueryAuthParam as JSON, with the current user's token in the
                // digi-middleware-auth-user header.
                String response = HttpUtil.createPost(designerDomain + "/athena-designer/auth/queryAuthPolicy")
                        .body(JSON.toJSONString(queryAuthParam))
                        .addHeaders(MapUtil.builder("digi-middleware-auth-user", userService.getToken()).build())
                        .execute()
                        .body();
                JSONObject jsonObject = JSON.parseObject(response, JSONObject.class);
                Integer code = jsonObject.getInteger("code");
                // Any code other than 0 counts as failure: the whole response is logged and a
                // RuntimeException is thrown.
                if (code != 0) {
                    log.error("查询权限失败：" + response);
                    throw new RuntimeException("查询权限失败");
                }
                JSONArray data = jsonObject.getJSONArray("data");
                policyList = data.toJavaList(AuthorityPolicy.class);
            }
            // Policies whose resource id equals the tenant id apply to every requested resource.
            String tenantId = userService.getTenantId();
            resourceIds.forEach(resourceId -> {
                // For ids ["a","b"] in tenant t, policies on a and t go to a, while b gets only
                // t's.
                List<AuthorityPolicy> thePolicyList = policyList.stream().filter(policy -> policy.getResourceId() != null && (policy.getResourceId().equals(resourceId)||policy.getResourceId().equals(tenantId))).collect(Collectors.toList());
                if (CollUtil.isNotEmpty(thePolicyList)) {
                    Boolean hasAuth = verifyAuthByQueryPolicy(thePolicyList, requiredActions, resourceType, tenantId);
                    result.put(resourceId, hasAuth);
                } else {
                    // An id with no matching policy, not even a tenant-level one, is denied.
                    result.put(resourceId, false);
                }
            });
        }
        return result;
    }

    @Override
    public Boolean funcAuthVerifySingle(AuthQueryCondition authQueryCondition) {
        CombineTypeEnum combineType = authQueryCondition.getCombineType();
        List<AuthSingleQuery> authSingleQueryList = authQueryCondition.getAuthSingleQueryList();

        // A null combine type makes this switch throw NullPointerException; an unhandled constant
        // is logged and denied.
        switch (combineType) {
            case AND:
                // Each query runs its own batch, so remote mode makes one HTTP call per query. AND
                // stops at the first false, and an empty list yields true.
                for (AuthSingleQuery authSingleQuery : authSingleQueryList) {
                    AuthBatchQuery authBatchQuery = new AuthBatchQuery()
                            .setResourceIds(Arrays.asList(authSingleQuery.getResourceId()))
                            .setRequiredActions(authSingleQuery.getRequiredActions())
                            .setResourceType(authSingleQuery.getResourceType());
                    Map<String, Boolean> authRe = funcAuthVerifyBatch(authBatchQuery);
                    // Safe to unbox because the batch result always holds an entry for the queried
                    // id.
                    if (!authRe.get(authSingleQuery.getResourceId())) {
                        return false;
                    }
                }
                return true;
            case OR:
                // OR stops at the first true; an empty list yields false.
                for (AuthSingleQuery authSingleQuery : authSingleQueryList) {
                    AuthBatchQuery authBatchQuery = new AuthBatchQuery()
                            .setResourceIds(Arrays.asList(authSingleQuery.getResourceId()))
                            .setRequiredActions(authSingleQuery.getRequiredActions())
                            .setResourceType(authSingleQuery.getResourceType());
                    Map<String, Boolean> authRe = funcAuthVerifyBatch(authBatchQuery);
                    if (authRe.get(authSingleQuery.getResourceId())) {
                        return true;
                    }
                }
                return false;
            default:
                log.error("权限入参格式不对：" + JSON.toJSONString(authQueryCondition));
                return false;
        }
    }

    /**
     * Tenant-level policies are judged first and the rest only if they don't grant. A tenant-level
     * deny only fails step one, so a resource-level allow can still grant.
     */
    @Override
    public Boolean verifyAuthByQueryPolicy(List<AuthorityPolicy> policyList, String[] requiredActions, String resourceType, String tenantId) {
        // 1.以资源为租户的权限为基准进行判断
        List<AuthorityPolicy> tenantPolicyList = policyList.stream().filter(item -> tenantId.equals(item.getResourceId())).collect(Collectors.toList());
        Boolean tenantAuth = generalAuthLogic(tenantPolicyList, requiredActions,resourceType);
        if (tenantAuth) {
            return true;
        }

        // 2.以除了租户以外的为基准进行判断
        List<AuthorityPolicy> otherPolicyList = policyList.stream().filter(item -> !tenantId.equals(item.getResourceId())).collect(Collectors.toList());
        Boolean otherAuth = generalAuthLogic(otherPolicyList, requiredActions,resourceType);
        if (otherAuth) {
            return true;
        }

        // 3.都不满足时候进行禁止
        return false;
    }

    /**
     * Any matching deny wins over every allow in the list, even a wildcard one; effects are
     * compared case-sensitively, so other values are ignored.
     */
    private Boolean generalAuthLogic(List<AuthorityPolicy> policyList, String[] requiredActions, String resourceType) {
        List<AuthorityPolicy> denyPolicyList = policyList.stream().filter(item -> "deny".equals(item.getEffect())).collect(Collectors.toList());
        // Actions are matched against resourceType and requiredAction concatenated with no
        // separator, so type "X" and action "Y" match the policy action "XY".
        Optional<AuthorityPolicy> presentDeny = denyPolicyList.stream().filter(item -> item.getAction().stream().anyMatch(action -> Arrays.stream(requiredActions).anyMatch(requiredAction->(resourceType+requiredAction).equals(action)))).findAny();
        if (presentDeny.isPresent()) {
            return false;
        }

        List<AuthorityPolicy> allowPolicyList = policyList.stream().filter(item -> "allow".equals(item.getEffect())).collect(Collectors.toList());
        // An allow action ending in ":*" grants regardless of the requested actions or resource
        // type.
        Optional<AuthorityPolicy> opMgr = allowPolicyList.stream().filter(item -> item.getAction().stream().anyMatch(action -> action.endsWith(":*"))).findAny();
        if (opMgr.isPresent()) {
            return true;
        }
        for (AuthorityPolicy authorityPolicy : allowPolicyList) {
            List<String> action = authorityPolicy.getAction();
            for (String item : action) {
                // With no required actions, nothing matches here, so only a wildcard allow can
                // grant.
                if (Arrays.stream(requiredActions).anyMatch(requiredAction->(resourceType+requiredAction).equals(item))){
                    return true;
                }
            }
        }
        return false;
    }
}
