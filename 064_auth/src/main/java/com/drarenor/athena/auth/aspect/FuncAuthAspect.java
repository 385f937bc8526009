/*
 * Checks one function permission before a method marked with FuncAuth runs, and throws when it is
 * not granted. It resolves the resource type and resource id from the method arguments. It then
 * loads the current user's policies, either from AuthService in LOCAL mode or from the designer
 * service's queryAuthPolicy endpoint over HTTP. The policies, the required actions and the tenant
 * go to AuthApiService for the decision. RelatePrimaryKey ids become an application value through
 * an entity lookup in MongoDB via MongoDataService.
 */
package com.drarenor.athena.auth.aspect;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ReflectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.auth.annotation.FuncAuth;
import com.drarenor.athena.auth.domain.QueryAuthParam;
import com.drarenor.athena.auth.metadata.domain.AuthorityPolicy;
import com.drarenor.athena.auth.metadata.enums.AuthModeEnum;
import com.drarenor.athena.auth.metadata.enums.PermissionPolicyEnum;
import com.drarenor.athena.auth.service.AuthApiService;
import com.drarenor.athena.auth.service.AuthService;
import com.drarenor.athena.auth.service.MongoDataService;
import com.drarenor.athena.auth.service.UserService;
import com.drarenor.athena.auth.util.AuthHelper;

import java.util.List;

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
public class FuncAuthAspect {

    /**
     * Optional bean, called only in LOCAL mode.
     */
    @Autowired(required = false)
    @Lazy
    private AuthService authService;

    /**
     * Optional bean, needed only for RelatePrimaryKey ids; getPkValue throws when it is missing.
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
     * FORBID (the default) makes funcAuthCheck return at once; LOCAL reads policies locally; any
     * other value uses the HTTP endpoint.
     */
    @Value("${designer.auth.mode:FORBID}")
    private String authMode;

    /**
     * Base address that /athena-designer/auth/queryAuthPolicy is appended to.
     */
    @Value("${designer.domain:default}")
    private String designerDomain;

    @Autowired
    private AuthApiService authApiService;

    @Before("@annotation(funcAuth)")
    public void funcAuthCheck(JoinPoint joinPoint, FuncAuth funcAuth) {
        if (AuthModeEnum.FORBID.name().equals(authMode)) {
            return;
        }
        // The default empty id, or any value in none of the handled forms, is sent to the policy
        // query as written.
        String resourceId = funcAuth.resourceId();
        String[] requiredActions = funcAuth.actions();
        // 获取当前切入点的入参
        Object[] args = joinPoint.getArgs();
        // 获取资源类型 -> 可能是: string字符串 ; int索引; varXXX获取入参属性; json:xxxx从json获取属性值; 如:Json:#id#RequestBO$$#tenantId#RequestBO
        String resourceType = getResourceType(funcAuth, args);
        // 判别resourceId属于什么类型的
        if (StrUtil.isNumeric(resourceId)) {
          // 判别索引有无传入值
          if (args.length > Convert.toInt(resourceId) && args[Convert.toInt(resourceId)] != null) {
            // The argument at the index is used only when it exists and is not null.
            resourceId = String.valueOf(args[Convert.toInt(resourceId)]);
          } else {// 获不到则为null
            // Example: index "1" with a single argument gives null, and the policy query receives
            // a null id.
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
        List<AuthorityPolicy> policyList;
        // Both branches build the same QueryAuthParam; they differ only in where the policies come
        // from.
        if (AuthModeEnum.LOCAL.name().equals(authMode)) {
            QueryAuthParam queryAuthParam = new QueryAuthParam()
                    .setUserId(userService.getCurrentUser())
                    .setResourceType(resourceType)
                    .setResourceId(resourceId);
            policyList = authService.queryFuncAuthPolicy(queryAuthParam);
        } else {
            if (userService == null) {
                throw new RuntimeException("请实现com.drarenor.athena.auth.service.UserService接口");
            }
            // 鉴权接口 http://${designer.domain}/athena-designer/auth/queryAuthPolicy
            // 先获取当前Token拼接Header
            QueryAuthParam queryAuthParam = new QueryAuthParam()
                    .setUserId(userService.getCurrentUser())
                    .setResourceType(resourceType)
                    .setResourceId(resourceId);
            // 请求网络,获取默认返回policyList
            String response = HttpUtil.createPost(designerDomain + "/athena-designer/auth/queryAuthPolicy")
                    .body(JSON.toJSONString(queryAuthParam))
                    .addHeaders(MapUtil.builder("digi-middleware-auth-user", userService.getToken()).build())
                    .execute()
                    .body();
            // The reply is expected to hold a numeric code and, on success, a data array of
            // policies.
            JSONObject jsonObject = JSON.parseObject(response, JSONObject.class);
            Integer code = jsonObject.getInteger("code");
            // A non-zero code logs the whole reply and stops the call before the method runs.
            if (code != 0) {
                log.error("查询权限失败：" + response);
                throw new RuntimeException("查询权限失败");
            }
            JSONArray data = jsonObject.getJSONArray("data");
            policyList = data.toJavaList(AuthorityPolicy.class);
        }
        // The tenant takes part in the decision together with the policies, actions and resource
        // type.
        String tenantId = userService.getTenantId();
        Boolean verified = authApiService.verifyAuthByQueryPolicy(policyList,requiredActions,resourceType,tenantId);
        // Only a false result rejects the call; otherwise the method proceeds.
        if (!verified) {
            throw new RuntimeException("无权访问该接口!");
        }
    }

    /**
     * 主键值
     */
    private String getEntityPkValue(String primaryKey, Object[] args) {
        // A value with neither a Var: nor a Json: prefix is read as an argument index; a null
        // argument turns into the text "null".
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
        // Var:Class#field reads the field of the first argument whose simple class name is Class
        // and maps it with getResourceTypeByRole. When no argument has that class, the Var: string
        // itself comes back as the type.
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
        // An index returns that argument as text without role mapping. Json: values are mapped
        // like Var: ones, and other strings are literal types.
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
        // For RelatePrimaryKey:task#taskId#appId||project#code#application, task is searched by
        // taskId first and then project by code. The first document found supplies the value of
        // its application field.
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
        // The search stops at the first document found, so a blank field there fails even if a
        // later collection would match.
        if (StrUtil.isBlank(result)) {
            throw new RuntimeException("找不到该实体对应的应用!");
        }
        return result;
    }

}
