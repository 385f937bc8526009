/*
 * Serves activity data for the data map: saving activities, returning an activity's input data and
 * listing a project's activities filtered by visibility rules. postActivityByTask gets the
 * project's activities from the view service and keeps those whose visible-config condition
 * passes. It then fills each kept item's config with one more view-service call per item.
 * Visibility config is looked up first for the tenant's cloud products, then for a general entry
 * with no product. A missing config, an unknown condition type or an empty variable map leaves an
 * activity visible.
 */
package com.drarenor.athena.datamap.service.impl;

import com.alibaba.fastjson.JSONPath;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.athena.knowledgegraph.domain.task.ActivityInputData;
import com.drarenor.athena.datamap.povo.ViewRequest;
import com.drarenor.athena.datamap.service.IActivityService;
import com.drarenor.athena.datamap.service.IViewService;
import com.drarenor.athena.datamap.service.inner.DataMapPickService;
import com.drarenor.athena.datamap.spi.DataMapKgService;
import com.drarenor.athena.datamap.spi.IKnowledgeGraphService;
import com.drarenor.athena.domain.core.Activity;
import com.drarenor.athena.domain.core.Task;
import com.drarenor.athena.domain.definition.actions.DataEntityMetadataDTO;
import com.drarenor.athena.dto.ActivityBaseInfoVO;
import com.drarenor.athena.dto.ActivityVisibleConfig;
import com.drarenor.athena.kg.monitorRule.ConditionOperatorTypeEnum;
import com.drarenor.athena.domain.monitorRule.DynamicCondition;
import com.drarenor.athena.kg.monitorRule.DynamicConditionTypeEnum;
import com.drarenor.athena.kmservice.action.execution.ProductNameResolver;
import com.drarenor.athena.kmservice.aspect.MyExceptionHandler;
import com.drarenor.athena.kmservice.constants.KnowledgeGraphDb;
import com.drarenor.athena.kmservice.utils.ServiceUtils;
import com.drarenor.athena.repository.neo4j.ActivityRepository;
import com.mongodb.client.model.Filters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bson.conversions.Bson;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@MyExceptionHandler
@Service
public class DataMapActivityService implements IActivityService {

    private static final Logger log = LoggerFactory.getLogger(DataMapActivityService.class);

    private static final String ACTIVITY = "activity";

    private static final String PRODUCT_CODE = "productCode";

    @Autowired
    @Lazy
    DataMapTaskService dataMapTaskService;
    @Autowired
    private DataMapPickService dataPickService;
    @Autowired
    private ActivityRepository activityRepository;
    @Autowired
    private ProductNameResolver productNameResolver;
    @Autowired
    private IKnowledgeGraphService knowledgeGraphService;
    @Autowired
    private DataMapKgService dataMapKgService;
    @Lazy
    @Autowired
    private IViewService viewService;


    @Override
    public Object postSaveActivity(Activity activity) {
        // The activity is saved as an Activity document, and the same instance is returned.
        dataPickService.save(activity, Activity.class);
        return activity;
    }

    @Override
    public Map<String, Object> getInputData(String activityId) throws DWBusinessException {

        // The activity id is looked up as a Task code; null comes back when no task exists or it
        // has no input data.
        Task task = dataPickService.findByCode(activityId, Task.class);
        if (null != task && null != task.getInputData()) {
            Map<String, Object> result = new HashMap<>();
            result.put(ACTIVITY, activityId);
            result.put("inputData", task.getInputData());
            return result;
        }
        return null;
    }

    @Override
    @Deprecated
    public Map<String, Object> getInputData(String taskId, String activityId) throws DWBusinessException {
        String tenantId = ServiceUtils.getTenantId();
        String tenantVersion = dataPickService.tenantVersion();
        // The lookup is scoped by the current tenant and the tenant version from the pick service,
        // so the same ids can give different results per tenant.
        Optional<ActivityInputData> inputData = activityRepository.getActivityInputData(tenantId, taskId, activityId, tenantVersion);
        if (inputData.isPresent()) {
            ActivityInputData data = inputData.get();
            //保持fields属性和inputData属性一致
            data.getInputData().setField(new ArrayList<>(data.getFields()));
            Map<String, Object> result = new HashMap<>();
            result.put(ACTIVITY, activityId);
            // The conversion runs after the fields are copied into the input data, so the DTO
            // carries the same field list as the record.
            result.put("inputData", DataEntityMetadataDTO.convertFromDataEntity(data.getInputData()));
            return result;
        }
        return null;
    }

    @Override
    public List<ActivityBaseInfoVO> postActivityByTask(String taskCode, String appCode, String locale, Map<String, Object> paramCodeAndValue) throws Exception {
        // The task code is sent as the project code, so the view service returns the activities of
        // that project.
        ViewRequest request = new ViewRequest();
        request.setProjectCode(taskCode);
        request.setLocale(locale);
        List<ActivityBaseInfoVO> tasks = viewService.postTasksByProject(request);

        // A null or empty task list returns an empty list without resolving the tenant or querying
        // configs.
        if (null != tasks && !tasks.isEmpty()) {
            String tenantId = ServiceUtils.getTenantId();
            List<ActivityBaseInfoVO> filterResult = filterActivityInfo(appCode, tasks, paramCodeAndValue, tenantId);

            // Config is filled only after filtering, so hidden activities cost no extra view call;
            // the items in the list are changed in place.
            setConfig(taskCode, tenantId, filterResult);
            return filterResult;

        }
        return Collections.emptyList();
    }


    @Override
    public List<ActivityBaseInfoVO> getAllApproveActivityByApp(String applicationCode, String locale) throws DWException {
        // The locale is set before any lookup so that the view service can use it for the returned
        // data.
        ServiceUtils.setLocale(locale);
        List<String> codes = dataPickService.getCodeByTypeAndAppCode(ACTIVITY, applicationCode);
        if (CollectionUtils.isEmpty(codes)) {
            return Collections.emptyList();
        }
        // The code list goes in as one value, alongside type approve, and both are merged into the
        // request's query map.
        Map<String, Object> q = new HashMap<>();
        q.put("code", codes);
        q.put("type", "approve");
        ViewRequest viewRequest = new ViewRequest();
        viewRequest.getQuery().putAll(q);
        return viewService.postTaskListApprove(viewRequest);
    }

    //按产品对应的活动可见配置过滤活动，无产品配置时使用通用配置
    private List<ActivityBaseInfoVO> filterActivityInfo(String applicationCode, List<ActivityBaseInfoVO> approveActivityList, Map<String, Object> paramCodeAndValue,
                                                        String tenantId) throws Exception {

        List<ActivityBaseInfoVO> result = new ArrayList<>();
        // Product names are resolved once per call, with a retry count of 3, and reused for every
        // activity in the loop.
        List<String> productList = productNameResolver.getCloudProductNamesWithRetryAfterEocSet(tenantId,3);
        for (ActivityBaseInfoVO activityBaseInfo : approveActivityList) {
            Object activityCode = JSONPath.eval(activityBaseInfo, "activityId");
            // The first query matches only configs for this activity and app whose product code is
            // one of the tenant's products.
            Bson bsonHasProduct = Filters.and(Filters.eq("activityCode", activityCode),
                    Filters.eq("appCode", applicationCode),
                    Filters.in(PRODUCT_CODE, productList));

            ActivityVisibleConfig activityVisibleConfig = knowledgeGraphService.findOne(bsonHasProduct, ActivityVisibleConfig.class, "activityVisibleConfig"
                    , KnowledgeGraphDb.SYSTEM);
            if (activityVisibleConfig == null) {
                // The fallback matches configs whose product code is an empty string or null; in
                // MongoDB an equality test with null also matches documents lacking the field.
                Bson bsonHasNoProduct = Filters.and(Filters.eq("activityCode", activityCode),
                        Filters.eq("appCode", applicationCode),
                        Filters.or(Filters.eq(PRODUCT_CODE, ""), Filters.eq(PRODUCT_CODE, null)));
                activityVisibleConfig = knowledgeGraphService.findOne(bsonHasNoProduct, ActivityVisibleConfig.class, "activityVisibleConfig"
                        , KnowledgeGraphDb.SYSTEM);
            }
            if (conditionResult(activityVisibleConfig, paramCodeAndValue)) {
                result.add(activityBaseInfo);
            }

        }
        return result;
    }


    /**
     * With no config the activity is visible; a type that is not SINGLE, AND_GROUP or OR_GROUP is
     * treated as visible too.
     */
    private Boolean conditionResult(ActivityVisibleConfig activityVisibleConfig, Map<String, Object> paramCodeAndValue) throws DWBusinessException {
        if (activityVisibleConfig == null) {
            return true;
        }
        DynamicCondition dynamicCondition = activityVisibleConfig.getAcitvityVisibleCondition();

        if (DynamicConditionTypeEnum.SINGLE.toString().equals(dynamicCondition.getType())) {

            return judgeExpression(dynamicCondition, paramCodeAndValue);
        } else if (DynamicConditionTypeEnum.AND_GROUP.toString().equals(dynamicCondition.getType())) {
            return judgeAndGroup(paramCodeAndValue, dynamicCondition);

        } else if (DynamicConditionTypeEnum.OR_GROUP.toString().equals(dynamicCondition.getType())) {
            return judgeOrGroup(paramCodeAndValue, dynamicCondition);

        } else {
            return true;
        }

    }

    /**
     * Every item must pass, and the loop stops at the first failure; an empty item list gives
     * true.
     */
    private Boolean judgeAndGroup(Map<String, Object> paramCodeAndValue, DynamicCondition dynamicCondition) throws DWBusinessException {
        List<DynamicCondition> conditions = dynamicCondition.getItems();
        for (DynamicCondition cd : conditions) {
            if (!judgeExpression(cd, paramCodeAndValue)) {
                return false;
            }
        }
        return true;
    }

    /**
     * One passing item is enough, so the loop stops at the first pass; an empty item list gives
     * false.
     */
    private Boolean judgeOrGroup(Map<String, Object> paramCodeAndValue, DynamicCondition dynamicCondition) throws DWBusinessException {

        List<DynamicCondition> conditions = dynamicCondition.getItems();
        for (DynamicCondition cd : conditions) {
            if (judgeExpression(cd, paramCodeAndValue)) {
                return true;
            }
        }
        return false;
    }

    private Boolean judgeExpression(DynamicCondition dc, Map<String, Object> paramCodeAndValue) throws DWBusinessException {

        boolean result = false;
        // When the caller gives no values, the variable named by the left side is fetched for the
        // current tenant; inside a group this fetch is repeated for each item.
        if (paramCodeAndValue == null || paramCodeAndValue.isEmpty()) {
            paramCodeAndValue = (Map<String, Object>) dataMapKgService.getVariable(dc.getLeft(), ServiceUtils.getTenantId());
        }
        // If no value can be found at all, the condition counts as met.
        if (paramCodeAndValue == null || paramCodeAndValue.isEmpty()) {
            return true;
        }
        Object variable = paramCodeAndValue.get(dc.getLeft());
        String op = dc.getOp();
        // The right side is split on commas with no trimming, so "A, B" yields "A" and " B".
        String[] value = dc.getRight().split(",");

        if (ConditionOperatorTypeEnum.IN.toString().equals(op)) {

            // IN compares the variable's string form against every part; for right "A,B" and
            // variable "B" the result is true. A missing variable becomes the text "null".
            result = Arrays.asList(value).contains(String.valueOf(variable));
        }
        try {
            if (ConditionOperatorTypeEnum.GREATER_THAN.toString().equals(op)) {
                // A missing variable counts as 0 and only the first part of the right side is
                // used. For example, variable "12.5" and right "10" give 12.5 > 10, so the result
                // is true.
                double douValue = variable != null ? Double.parseDouble(String.valueOf(variable)) : 0d;
                if (douValue > Double.parseDouble(value[0])) {
                    result = true;
                }
            }
            if (ConditionOperatorTypeEnum.LESS_THAN.toString().equals(op)) {
                double douValue = variable != null ? Double.parseDouble(String.valueOf(variable)) : 0d;
                if (douValue < Double.parseDouble(value[0])) {
                    result = true;
                }
            }
        } catch (Exception e) {
            log.error("条件数值比较出现异常, 请检查配置条件值类型！");
            throw e;
        }

        // An operator that is not IN, GREATER_THAN or LESS_THAN leaves the result false.
        return result;

    }

    private void setConfig(String taskCode, String tenantId, List<ActivityBaseInfoVO> filterResult) throws DWException {
        if (CollectionUtils.isEmpty(filterResult)) {
            return;
        }
        for (ActivityBaseInfoVO item : filterResult) {

            // Each item costs one view-service call, and whatever sits under the "config" key
            // replaces that item's config.
            Map<String, Object> dm = this.getTaskInfoFromDataMap(taskCode, item.getActivityId(), tenantId);
            item.setConfig((Map<String, Object>) dm.get("config"));

        }
    }

    /**
     * The task id becomes the request's project code and the activity id its task code, matching
     * the request built in postActivityByTask.
     */
    private Map<String, Object> getTaskInfoFromDataMap(String taskId, String activityId, String tenantId) throws DWException {
        ViewRequest request = new ViewRequest();
        request.setProjectCode(taskId);
        request.setTaskCode(activityId);
        return viewService.postTask(request);
    }

}
