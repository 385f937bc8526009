/*
 * Checks several function permissions together before a method marked with FuncAuth4Assign runs,
 * and combines the results with and/or. For each FuncAuth entry it resolves the resource type and
 * resource id from the method arguments. In LOCAL mode it also loads the user's policies through
 * AuthService, then asks AuthApiService whether the required actions are granted. The results are
 * reduced with the operate value, and a false outcome throws before the method runs.
 * RelatePrimaryKey ids are resolved by looking up an entity in MongoDB through MongoDataService.
 */
package com.drarenor.athena.auth.aspect;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.ReflectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.auth.annotation.FuncAuth;
import com.drarenor.athena.auth.annotation.FuncAuth4Assign;
import com.drarenor.athena.auth.domain.QueryAuthParam;
import com.drarenor.athena.auth.metadata.domain.AuthorityPolicy;
import com.drarenor.athena.auth.metadata.enums.AuthModeEnum;
import com.drarenor.athena.auth.metadata.enums.PermissionPolicyEnum;
import com.drarenor.athena.auth.service.AuthApiService;
import com.drarenor.athena.auth.service.AuthService;
import com.drarenor.athena.auth.service.MongoDataService;
import com.drarenor.athena.auth.service.UserService;
import com.drarenor.athena.auth.util.AuthHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * @description: 权限校验切面
 */
@Slf4j
@Aspect
@Component
public class FuncAuth4AssignAspect {

    /**
     * Optional bean, called only in LOCAL mode.
     */
    @Autowired(required = false)
    @Lazy
    private AuthService authService;

    /**
     * Optional bean, needed only for RelatePrimaryKey ids; getPkValue throws when it is absent.
     */
    @Autowired(required = false)
    @Lazy
    private MongoDataService mongoDataService;

    @Autowired
    @Lazy
    private UserService userService;

    @Autowired
    @Lazy
    private AuthHelper authHelper;

    /**
     * FORBID (the default) skips every check; only LOCAL loads policies in this aspect.
     */
    @Value("${designer.auth.mode:FORBID}")
    private String authMode;

    @Value("${designer.domain:default}")
    private String designerDomain;

    /**
     * Makes the grant decision for each entry from the policies, the required actions, the
     * resource type and the tenant.
     */
    @Autowired
    private AuthApiService authApiService;

    @Before("@annotation(funcAuth4Assign)")
    public void funcAuthCheck(JoinPoint joinPoint, FuncAuth4Assign funcAuth4Assign) {
        if (AuthModeEnum.FORBID.name().equals(authMode)) {
            return;
        }
        FuncAuth[] funcAuths = funcAuth4Assign.funcAuth();
        String operate = funcAuth4Assign.operate();
        // Results are keyed by the raw annotation resourceId, so two entries with the same
        // resourceId are combined with operate and count once.
        Map<String, Boolean> authResult = new HashMap<>();
        for (FuncAuth funcAuth : funcAuths) {
            // Numeric ids are argument indexes: "1" with arguments (bo, "app01") gives "app01". An
            // id in none of the recognised forms is used as written.
            String resourceId = funcAuth.resourceId();
            String[] requiredActions = funcAuth.actions();
            // 获取当前切入点的入参
            Object[] args = joinPoint.getArgs();
            // 获取资源类型-> 可能是: string字符串 ; int索引; varXX获取入参属性; json:xxxx从json获取属性值; 如:Json:#id#RequestBO$$#tenantId#RequestBO
            String resourceType = getResourceType(funcAuth, args);
            // 判别resourceId属于什么类型的
            if (StrUtil.isNumeric(resourceId)) {
                // 判别索引有无传入值
                if (args.length > Convert.toInt(resourceId) && args[Convert.toInt(resourceId)] != null) {
                    // Numeric resourceId is an argument index; the argument is used only when it
                    // exists and is not null.
                    resourceId = String.valueOf(args[Convert.toInt(resourceId)]);
                } else {// 获不到则为null
                    // The policy query then receives a null resourceId instead of the check
                    // failing here.
                    resourceId = null;
                }
            } else if (resourceId.startsWith("Var:")) {
                resourceId = authHelper.getVarValue(args, resourceId);
            } else if (resourceId.startsWith("RelatePrimaryKey:")) {
                // 先拿主键值
                // RelatePrimaryKey:xxx#xxx#xx||xx#xxx#xxx|| pk是取哪个, 入参能知道
                resourceId = getPkValue(args, resourceId, funcAuth.primaryKey());
            } else if (resourceId.startsWith("Json:")) {
                resourceId = authHelper.getJSONValue(resourceId, args);
            }
            // Outside LOCAL mode no policies are loaded, so an empty list goes to
            // verifyAuthByQueryPolicy and the outcome rests on that service alone.
            List<AuthorityPolicy> policyList = new ArrayList<>();
            if (AuthModeEnum.LOCAL.name().equals(authMode)) {
                QueryAuthParam queryAuthParam = new QueryAuthParam()
                        .setUserId(userService.getCurrentUser())
                        .setResourceType(resourceType)
                        .setResourceId(resourceId);
                policyList = authService.queryFuncAuthPolicy(queryAuthParam);
            }
            String tenantId = userService.getTenantId();
            //不用在这里查询策略 鉴权接口返回结果true或false即可
            Boolean verified = authApiService.verifyAuthByQueryPolicy(policyList, requiredActions, resourceType,tenantId);
            // For example, two entries with resourceId "0" under "or" merge to true if either one
            // passes.
            authResult.merge(funcAuth.resourceId(), verified, (a, b) -> "and".equals(operate) ? a && b : a || b);
        }
        //用operate来计算使用and or
        boolean result = false;
        // Example: "and" with results true and false gives false. An empty funcAuth array also
        // gives false, because result starts from !isEmpty.
        if ("and".equals(operate)) {
            // and: 全部通过才为true
            result = !authResult.isEmpty();
            for (boolean value : authResult.values()) {
                result = result && value;
            }
        } else {
            // "or" starts from false, so an empty array fails too, and any single true value
            // passes.
            for (boolean value : authResult.values()) {
                result = result || value;
            }
        }
        if (!result) {
            throw new RuntimeException("无权访问该接口!");
        }
    }

    /**
     * 主键值
     */
    private String getEntityPkValue(String primaryKey, Object[] args) {
        // A value with neither a Var: nor a Json: prefix must be a numeric argument index; a null
        // argument becomes the text "null".
        String primaryKeyValue;
        // 判别主键值类型
        if (primaryKey.startsWith("Var:")) {// 从方法入参取
            primaryKeyValue = authHelper.getVarValue(args, primaryKey);
        } else if (primaryKey.startsWith("Json:")) {
            primaryKeyValue = authHelper.getJSONValue(primaryKey, args);
        } else {// 直接是索引
            primaryKeyValue = String.valueOf(args[Convert.toInt(primaryKey)]);
        }
        return primaryKeyValue;
    }

    /**
     * 获取资源类型
     */
    private String getResourceType(FuncAuth funcAuth, Object[] args) {
        String resourceType = funcAuth.resourceType();
        // Var:Class#field takes the first argument whose simple class name is Class and maps its
        // field through getResourceTypeByRole. When no argument matches, the raw Var: string
        // itself is returned as the type.
        if (resourceType.startsWith("Var:")) {
            String var = resourceType.substring(resourceType.indexOf(":") + 1, resourceType.length()); // ProjectDefinitionBO#createBy 取ProjectDefinitionBO对象的createBy属性
            String[] split = var.split("#");
            String clazz = split[0];
            String field = split[1];
            for (Object arg : args) {
                if (arg != null && arg.getClass().getSimpleName().equals(clazz)) {
                    // 从类中取值field
                    Object fieldValue = ReflectUtil.getFieldValue(arg, field);
                    // 转资源类型
                    resourceType = PermissionPolicyEnum.getResourceTypeByRole(String.valueOf(fieldValue));
                    return resourceType;
                }
            }
            return resourceType;
        }
        // The numeric form returns the argument at that index as text, without role mapping. Json:
        // values are mapped like Var: ones, and any other value is a literal type.
        if (StrUtil.isNumeric(resourceType)) {
            resourceType = String.valueOf(args[Convert.toInt(resourceType)]);
        } else if (resourceType.startsWith("Json:")) {
            resourceType = authHelper.getJSONValue(resourceType, args);
            resourceType = PermissionPolicyEnum.getResourceTypeByRole(resourceType);
        }
        return resourceType;
    }

    /**
     * 主键值获取应用
     */
    private String getPkValue(Object[] args, String var, String primaryKey) {
        if (mongoDataService == null) {
            throw new RuntimeException("请实现com.drarenor.athena.auth.service.MongoDataService接口!");
        }
        String primaryKeyValue = getEntityPkValue(primaryKey, args);
        // The id has the form RelatePrimaryKey:collection#keyField#appField, with alternatives
        // joined by ||, e.g. task#taskId#appId||project#code#application. Each collection is
        // queried in order for a document whose keyField equals the primary key value, and the
        // first document found supplies appField.
        var = var.substring(var.indexOf(":") + 1, var.length());
        String[] split = var.split("\\|\\|");
        String result = null;
        for (String collectionInfo : split) {
            String[] arr = collectionInfo.split("#");
            String collection = arr[0];
            String primaryKeyField = arr[1];
            String applicationField = arr[2];
            JSONObject jsonObject = mongoDataService.queryOne(collection, primaryKeyField, primaryKeyValue);
            if (jsonObject != null) {
                result = jsonObject.getString(applicationField);
                break;
            }
        }
        // A found document with a blank appField also ends the search, so the call fails here even
        // if a later collection would have matched.
        if (StrUtil.isBlank(result)) {
            throw new RuntimeException("找不到该实体对应的应用!");
        }
        return result;
    }

}
