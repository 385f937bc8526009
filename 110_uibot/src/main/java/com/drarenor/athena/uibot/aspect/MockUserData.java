/*
 * Intercepts methods annotated with MockData and, when not previewing and mocking is enabled, may
 * swap the real call's result for canned data from AthenaMockConfig or stored mock definitions
 * from ThemeMapService. The annotation's type picks a branch; each branch checks its own
 * EnvProperties switch and, for most, whether the current user and tenant are selected for
 * mocking. getParams turns the join point's arguments into a name-to-value map so each helper can
 * fetch inputs such as pageContext or taskId by parameter name. With Order(2) it runs inside
 * advice of lower order, such as PreviewAspect.
 */
package com.drarenor.athena.uibot.aspect;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.env.EnvProperties;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.support.atmc.domain.ActivityData;
import com.drarenor.athena.uibot.support.audc.domain.UserDefinedCenterMetadataResult;
import com.drarenor.athena.uibot.support.thememap.domain.MetadataTagResult;
import com.drarenor.athena.uibot.support.thememap.param.req.TagRequest;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;
import com.drarenor.athena.uibot.util.AthenaMockConfig;
import com.drarenor.athena.uibot.util.UiBotUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Parameter;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * 获取业务数据的切面
 */
@Component
@Aspect
@Order(2)
public class MockUserData {

    /**
     * Supplies the master mocker switch and one switch per mock type.
     */
    @Resource
    private EnvProperties envProperties;
    /**
     * Looks up stored mock definitions for task activities and tags, which apply even when the
     * user is not selected for mocking.
     */
    @Autowired
    private ThemeMapService themeMapService;


    /**
     * The annotation-based pointcut matches only methods that carry MockData themselves.
     */
    @Around("@annotation(MockData)")
    public Object activityDataBefore(ProceedingJoinPoint proceedingJoinPoint) throws Throwable {
        // Preview requests and a disabled mocker always run the real method, so preview data comes
        // only from PreviewAspect.
        if (UiBotUtils.isPreview() || !envProperties.isMockerEnable()) {
            return proceedingJoinPoint.proceed();
        }

        MethodSignature signature = (MethodSignature) proceedingJoinPoint.getSignature();
        // The type is read from the method's own annotation. The default empty type matches no
        // case and so lands in the default branch.
        String type = signature.getMethod().getAnnotation(MockData.class).type();
        // Each case runs the real method when its own switch is off, or (all but dict) when the user
        // is not selected and no stored mock applies.
        switch(type) {
            case "activity":
                if(BooleanUtils.isTrue(envProperties.isMockActivityData()) && isNeedMock()){
                    return mockActivityData(signature, proceedingJoinPoint.getArgs());
                }
                break;
            case "tmActivity":
                // A stored definition is returned even for users not selected for mocking. A
                // selected user gets the AthenaMockConfig result, which may itself be null.
                if(BooleanUtils.isTrue(envProperties.isMockActivityDef())){
                    TmActivity mockTmActivityDef = mockTmActivity(signature, proceedingJoinPoint.getArgs());
                    if (mockTmActivityDef != null || isNeedMock()) {
                        return mockTmActivityDef;
                    }
                }
                break;
            case "queryResult":
                if(BooleanUtils.isTrue(envProperties.isMockQueryResult()) && isNeedMock()){
                    return mockQueryResultSet(signature, proceedingJoinPoint.getArgs());
                }
                break;
            case "tag":
                if(BooleanUtils.isTrue(envProperties.isMockTag())){
                    // This follows the same rule as tmActivity: a stored tag list wins, and
                    // otherwise the result is used only for a selected user.
                    List<MetadataTagResult> mockMetadataTag = mockTag(signature, proceedingJoinPoint.getArgs());
                    if (mockMetadataTag != null || isNeedMock()) {
                        return mockMetadataTag;
                    }
                }
                break;
            case "rule":
                if(BooleanUtils.isTrue(envProperties.isMockRule()) && isNeedMock()){
                    return mockRule(signature, proceedingJoinPoint.getArgs());
                }
                break;
            case "tenantProductList":
                if(BooleanUtils.isTrue(envProperties.isMockTenantProduct()) && isNeedMock()){
                   return mockTenantProductList(signature, proceedingJoinPoint.getArgs());
                }
                break;
            case "getFieldsSeqByUser":
                if(BooleanUtils.isTrue(envProperties.isMockGetFieldsSeqByUser()) && isNeedMock()){
                    return mockGetFieldsSeqByUser(signature, proceedingJoinPoint.getArgs());
                }
                break;
            case "getOrderConditionsByUser":
                if(BooleanUtils.isTrue(envProperties.isMockOrderConditionsByUser()) && isNeedMock()){
                    return mockGetOrderConditionsByUser(signature, proceedingJoinPoint.getArgs());
                }
                break;
            case "ApiMetadata":
                if(BooleanUtils.isTrue(envProperties.isMockMetadata()) && isNeedMock()){
                    return mockApiMetadata(signature, proceedingJoinPoint.getArgs());
                }
                break;
            case "dict":
                if(BooleanUtils.isTrue(envProperties.isMockDict())){
                    // Dictionary lookups become an empty list for every user whenever this switch
                    // is on.
                    return Lists.newArrayList();
                }
                break;
            default:
                // An unknown type returns null without ever running the real method.
                return null;
        }
        // Every case that breaks falls through to here and runs the real method.
        return proceedingJoinPoint.proceed();
    }

    /**
     * The caller has already passed isNeedMock, so the null branch is reached only if that check
     * changes between the two calls.
     */
    private ApiMetadata mockApiMetadata(MethodSignature signature, Object[] args) {
        Map<String, Object> paramsMap = getParams(signature, args);
        // The value is null when the intercepted method has no parameter named actionId.
        String actionId =  MapUtils.getString(paramsMap, "actionId");
        if (isNeedMock()) {
            return AthenaMockConfig.mockApiMetadata(actionId);
        }
        return null;
    }

    private JSONObject mockGetOrderConditionsByUser(MethodSignature signature, Object[] args) {
        Map<String, Object> paramsMap = getParams(signature, args);
        // The cast value is null when no parameter is named pageContext.
        ExecuteContext pageContext = (ExecuteContext) MapUtils.getObject(paramsMap, "pageContext");
        if (isNeedMock()) {
            return AthenaMockConfig.mockGetOrderConditionsByUser(pageContext);
        }
        return null;
    }

    private List<UserDefinedCenterMetadataResult> mockGetFieldsSeqByUser(MethodSignature signature, Object[] args) {
        Map<String, Object> paramsMap = getParams(signature, args);
        ExecuteContext pageContext = (ExecuteContext) MapUtils.getObject(paramsMap, "pageContext");
        if (isNeedMock()) {
            return  AthenaMockConfig.mockUserDefinedCenterMetadataResult(pageContext);
        }
        return null;
    }

    private List<String> mockTenantProductList(MethodSignature signature, Object[] args) {
        if (isNeedMock()) {
            // A selected user gets a fixed single-element product list.
            return Lists.newArrayList("SCS");
        }
        return null;
    }

    private ActivityData mockActivityData(MethodSignature signature, Object[] args) {
        Map<String, Object> paramsMap = getParams(signature, args);
        String taskId = MapUtils.getString(paramsMap, "taskId");
        String backlogId = MapUtils.getString(paramsMap, "backlogId");
        // taskId is preferred; backlogId is used when taskId is null or empty. For example, taskId
        // "" and backlogId "B1" give "B1".
        String id = StringUtils.isEmpty(taskId) == true ? backlogId : taskId;
        ExecuteContext pageContext = (ExecuteContext) MapUtils.getObject(paramsMap, "pageContext");
        return AthenaMockConfig.mockActivityData(pageContext, id, null);
    }

    private boolean isNeedMock() {
        // Requires an authenticated user in the auth context. The user and tenant ids decide
        // whether mocking applies.
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        return AthenaMockConfig.isNeedMock(authoredUser.getUserId(), authoredUser.getTenantId());
    }

    private TmActivity mockTmActivity(MethodSignature signature, Object[] args) {
        Map<String, Object> paramsMap = getParams(signature, args);
        String pageCode = MapUtils.getString(paramsMap, "pageCode");
        String tmActivityId =  MapUtils.getString(paramsMap, "tmActivityId");
        String tmProjectId =  MapUtils.getString(paramsMap, "tmProjectId");
        //先查mock数据
        TmActivity mockTmActivityDef = themeMapService.getMockTmActivityDef(pageCode, tmActivityId);
        // A stored mock definition takes precedence and skips the user-selection check.
        if(mockTmActivityDef != null){
            return mockTmActivityDef;
        }
        if (isNeedMock()) {
            return AthenaMockConfig.mockTmActivity(pageCode, tmActivityId, tmProjectId);
        }
        return null;
    }

    private QueryResultSet mockQueryResultSet(MethodSignature signature, Object[] args) {
        Map<String, Object> paramsMap = getParams(signature, args);
        ExecuteContext executeContext = (ExecuteContext)MapUtils.getObject(paramsMap, "executeContext");
        PageDefine pageDefine = (PageDefine)MapUtils.getObject(paramsMap, "pageDefine");
        // Requires a non-null parameter named pageDefine, since its data source set is read
        // directly.
        return AthenaMockConfig.mockQueryResultSet(executeContext, pageDefine.getDataSourceSet());
    }

    private List<MetadataTagResult> mockTag(MethodSignature signature, Object[] args) {
        Map<String, Object> paramsMap = getParams(signature, args);
        // The resourceId parameter feeds AthenaMockConfig, while the stored lookup below uses the
        // resource id inside tagRequest.
        String actionId =  MapUtils.getString(paramsMap, "resourceId");
        TagRequest tagRequest =  (TagRequest)MapUtils.getObject(paramsMap, "tagRequest");
        List<MetadataTagResult> mockMetadataTag = null;
        // When tagRequest is null, the stored lookup is skipped and only the per-user mock can
        // apply.
        if (BooleanUtils.isTrue(envProperties.isMockTag()) && tagRequest != null) {
            mockMetadataTag = themeMapService.getMockMetadataTag(null, tagRequest.getResourceId());
        }
        if (mockMetadataTag != null) {
            return mockMetadataTag;
        }
        if (isNeedMock()) {
            return AthenaMockConfig.mockTag(actionId);
        }
        return null;
    }

    private List<Map<String, Object>> mockRule(MethodSignature signature, Object[] args) {
        Map<String, Object> paramsMap = getParams(signature, args);
        String activityId =  MapUtils.getString(paramsMap, "activityId");
        if (isNeedMock()) {
            return AthenaMockConfig.mockRule(activityId);
        }
        return null;
    }

    /**
     * Pairs each declared parameter with the argument at the same index. Real names appear only
     * when the code is compiled with parameter names kept; otherwise names are arg0, arg1 and so
     * on, and name lookups yield null.
     */
    private Map<String, Object> getParams(MethodSignature signature, Object[] args){
        Map<String, Object> paramsMap = Maps.newHashMap();
        //获取参数
        Parameter[] parameters = signature.getMethod().getParameters();
        for(int i = 0; i < parameters.length; i++){
            paramsMap.put(parameters[i].getName(), args[i]);
        }
        return paramsMap;
    }


}
