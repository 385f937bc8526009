/*
 * Restricts MongoDB reads inside methods marked with DataAuth to the documents the current user
 * may see. Before such a method runs, dataAuthCheck resolves the resource id from the arguments
 * and loads the user's policies, either from AuthService in LOCAL mode or from the designer
 * service over HTTP. It turns the policy conditions into one Criteria and stores it in
 * DataAuthContext, keyed by the resourceType used as collection name. aroundExecuteFind adds that
 * Criteria to the next MongoTemplate.find on that collection and removes it, and dataAuthClear
 * removes any leftover condition when the annotated method ends. With throwException set, the
 * check also counts matching documents and rejects the call when none match.
 */
package com.drarenor.athena.auth.aspect;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.auth.annotation.DataAuth;
import com.drarenor.athena.auth.context.DataAuthContext;
import com.drarenor.athena.auth.domain.QueryAuthParam;
import com.drarenor.athena.auth.metadata.domain.AuthorityPolicy;
import com.drarenor.athena.auth.metadata.domain.ResourceCondition;
import com.drarenor.athena.auth.metadata.enums.AuthModeEnum;
import com.drarenor.athena.auth.service.AuthService;
import com.drarenor.athena.auth.service.DataCountService;
import com.drarenor.athena.auth.service.UserService;
import com.drarenor.athena.auth.util.AuthHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;

/**
 * @description: 权限校验切面
 */
@Aspect
@Component
public class DataAuthAspect {

    /**
     * Optional bean, called only in LOCAL mode to read the user's data policies.
     */
    @Autowired(required = false)
    @Lazy
    private AuthService authService;

    /**
     * Optional bean, used only when throwException is set and the policies carry conditions.
     */
    @Autowired(required = false)
    @Lazy
    private DataCountService dataCountService;

    @Autowired
    @Lazy
    private UserService userService;

    @Autowired
    @Lazy
    private AuthHelper authHelper;

    /**
     * FORBID (the default) turns dataAuthCheck into a no-op; LOCAL reads policies through
     * authService; any other value queries the designer service over HTTP.
     */
    @Value("${designer.auth.mode:FORBID}")
    private String authMode;

    /**
     * Any value other than MONGO makes every checked call fail, unless the mode is FORBID.
     */
    @Value("${designer.auth.dbType:MONGO}")
    private String authDbType;

    /**
     * Base address that the policy query path is appended to in remote mode.
     */
    @Value("${designer.domain:default}")
    private String designerDomain;

    /**
     * Matches every MongoTemplate.find overload; aroundExecuteFind decides by argument count which
     * calls it filters.
     */
    @Pointcut("execution(* org.springframework.data.mongodb.core.MongoTemplate.find(..))")
    public void executeFind() {
    }

    @Before("@annotation(dataAuth)")
    public void dataAuthCheck(JoinPoint joinPoint, DataAuth dataAuth) {
        if (AuthModeEnum.FORBID.name().equals(authMode)) {
            return;
        }
        if (!authDbType.equals("MONGO")) {
            throw new RuntimeException("仅支持MongoDB数据源使用数据权限!");
        }
        String resourceType = dataAuth.resourceType();
        String resourceId = dataAuth.resourceId();
        Object[] args = joinPoint.getArgs();
        // A Json: prefix reads the id from the arguments as JSON; every other form, such as
        // Var:task#appId, goes to getVarValue.
        if (resourceId.startsWith("Json:")) {
            resourceId = authHelper.getJSONValue(resourceId, args);
        } else {
            resourceId = authHelper.getVarValue(args, resourceId);
        }
        List<AuthorityPolicy> policyList;
        if (AuthModeEnum.LOCAL.name().equals(authMode)) {
            policyList = authService.queryDataAuthPolicy(userService.getCurrentUser(), resourceType, resourceId);
        } else {
            if (userService == null) {
                throw new RuntimeException("请实现com.drarenor.athena.auth.service.UserService接口");
            }
            // 鉴权接口 http://${designer.domain}/athena-designer/auth/queryDataAuthPolicy
            // 先获取当前Token拼接Header
            QueryAuthParam queryAuthParam = new QueryAuthParam()
                    .setUserId(userService.getCurrentUser())
                    .setResourceId(resourceId)
                    .setResourceType(resourceType);
            // 请求网络,获取默认返回policyList
            String response = HttpUtil.createPost(designerDomain + "/athena-designer/auth/queryDataAuthPolicy")
                    .body(JSON.toJSONString(queryAuthParam))
                    .addHeaders(MapUtil.builder("digi-middleware-auth-user", userService.getToken()).build())
                    .execute()
                    .body();
            // The remote reply must carry code 0 and a data array of policies; any other code
            // aborts the call before the method runs.
            JSONObject jsonObject = JSON.parseObject(response, JSONObject.class);
            Integer code = jsonObject.getInteger("code");
            if (code != 0) {
                throw new RuntimeException("查询权限失败");
            }
            JSONArray data = jsonObject.getJSONArray("data");
            policyList = data.toJavaList(AuthorityPolicy.class);
        }
        // With no policy at all, the stored condition requires a field named "1" equal to "2". A
        // find on this collection then returns only documents that hold that field and value.
        if (CollUtil.isEmpty(policyList)) {
            DataAuthContext.setMongoCondition(MapUtil.builder(resourceType, Criteria.where("1").is("2")).build());
            return;
        }
        Criteria criteria = new Criteria();
        Boolean needCondition = true;
        List<Criteria> queryCondition = new ArrayList<>();
        // A single policy without conditions grants the whole collection: the loop stops and
        // criteria becomes null, so no filter is added. Otherwise every condition of every policy
        // becomes its own equality term, and all terms are joined with $or. For example, policies
        // [appId=a] and [appId=b, projectCode=p] give appId=a OR appId=b OR projectCode=p.
        for (AuthorityPolicy authorityPolicy : policyList) {
            List<ResourceCondition> conditions = authorityPolicy.getConditions();
            if (CollUtil.isEmpty(conditions)) {
                needCondition = false;
                break;
            }
            for (ResourceCondition condition : conditions) {
                queryCondition.add(Criteria.where(condition.getField()).is(condition.getValue()));
            }
        }
        if (!needCondition) {
            criteria = null;
        } else {
            criteria.orOperator(ArrayUtil.toArray(queryCondition, Criteria.class));
        }
        // 往请求上下文中设置查询条件  key->collection
        DataAuthContext.setMongoCondition(MapUtil.builder(resourceType, criteria).build());
        // The count uses the same criteria the later find will get, plus the entity key read from
        // pkValue; a count of zero rejects the call. The count is skipped when criteria is null,
        // because every document is then allowed.
        boolean throwException = dataAuth.throwException();
        // 异常打开且存在查询条件时, 按条件统计数据, 无数据则抛异常
        if (throwException && needCondition) {
            // 通过pkValue字段确认实体ID从入参哪个对象哪个字段取
            String pkValue = dataAuth.pkValue();
            pkValue = authHelper.getJSONValue(pkValue, args);
            Long count = dataCountService.count(resourceType, pkValue, criteria);
            if (count <= 0L) {
                throw new RuntimeException("无权访问改接口!");
            }
        }
    }

    /**
     * Runs after the annotated method returns or throws, so a condition that no find consumed does
     * not remain in the context.
     */
    @After("@annotation(dataAuth)")
    public void dataAuthClear(DataAuth dataAuth) {
        DataAuthContext.removeMongoCondition();
    }

    /**
     * Filtering applies to find(query, class, collection) and find(query, class); the collection
     * name is taken from the argument or resolved from the entity class to look up the condition.
     */
    @Around("executeFind()")
    public Object aroundExecuteFind(ProceedingJoinPoint joinPoint) throws Throwable {
        // 重写执行方法，达成拦截的目的
        Object[] args = joinPoint.getArgs();
        // Only find(query, entityClass) and find(query, entityClass, collectionName) are filtered;
        // other overloads clear the stored condition and run unchanged.
        int length = args.length;
        // 获取criteria
        if (length == 3 || length == 2) {
            // The three-argument form names the collection directly. The two-argument form asks
            // the template for the collection mapped to the entity class, and that name must equal
            // the annotation's resourceType to match.
            String collection = length == 3 ? String.valueOf(args[2])
                    : ((MongoTemplate) joinPoint.getTarget()).getCollectionName((Class<?>) args[1]);
            Query query = (Query) args[0];
            Map<String, Criteria> mongoCondition = DataAuthContext.getMongoCondition();
            if (mongoCondition == null) {
                // With no stored condition the context is cleared and the find proceeds as is.
                DataAuthContext.removeMongoCondition();
                return joinPoint.proceed();
            }
            Criteria criteria = mongoCondition.get(collection);
            // Collections other than the annotated resourceType pass through with no added
            // criteria, and the stored condition is kept for the protected collection.
            if (!mongoCondition.containsKey(collection)) {
                return joinPoint.proceed();
            }
            // A null entry comes from an unconditioned policy, so the query runs without extra
            // criteria.
            if (criteria != null) {
                query.addCriteria(criteria);
            }
            args[0] = query;
            // The condition is removed after the first matching find, so later finds in the same
            // method run unfiltered.
            DataAuthContext.removeMongoCondition();
            return joinPoint.proceed(args);
        } else {
            DataAuthContext.removeMongoCondition();
            return joinPoint.proceed();
        }
    }

}
