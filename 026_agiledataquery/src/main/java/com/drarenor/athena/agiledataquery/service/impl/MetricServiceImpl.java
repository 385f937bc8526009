/*
 * Resolves where metric indicators get their data and which business types they carry, combining
 * locally stored data sets with lookups forwarded to the kg service. The shared MongoTemplate
 * holds data sets and system business types, filtered by the current tenant version. The tenant
 * MongoTemplate holds tenant-specific business types, filtered by tenantId. metricDataSource(List)
 * is the main path: it loads local data sets, uses getMetricDataSource to turn them into maps,
 * forwards the ids it cannot find locally, merges the two results and passes the merged list to
 * the scene service for translation. getBusinessType feeds each map's businessType entry.
 */
package com.drarenor.athena.agiledataquery.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.agiledataquery.clients.KgService;
import com.drarenor.athena.agiledataquery.domain.action.Action;
import com.drarenor.athena.agiledataquery.domain.action.ActionLabel;
import com.drarenor.athena.agiledataquery.domain.action.execution.model.ActionTypeEnum;
import com.drarenor.athena.agiledataquery.domain.app.Application;
import com.drarenor.athena.agiledataquery.domain.common.BaseEntity;
import com.drarenor.athena.agiledataquery.dto.ReportSceneDTOs;
import com.drarenor.athena.agiledataquery.model.sence.BusinessTypeDTO;
import com.drarenor.athena.agiledataquery.service.IMetricService;
import com.drarenor.athena.agiledataquery.service.ISceneService;
import com.drarenor.athena.agiledataquery.service.inner.DataPickService;
import com.drarenor.athena.agiledataquery.service.inner.KgInnerService;
import com.drarenor.athena.agiledataquery.utils.AthenaUtils;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class MetricServiceImpl implements IMetricService {
    private static final Logger log = LoggerFactory.getLogger(MetricServiceImpl.class);

    /**
     * Shared store; queries against it narrow by the version from kgInnerService rather than by
     * tenant.
     */
    @Autowired
    @Qualifier("mongoTemplate")
    private MongoTemplate mongoTemplate;
    /**
     * Tenant store; queries against it narrow by tenantId.
     */
    @Autowired
    @Qualifier("mongoTemplateTenant")
    private MongoTemplate mongoTemplateUser;
    @Autowired
    private KgInnerService kgInnerService;
    @Autowired
    private DataPickService dataPickService;
    @Autowired
    private KgService kgService;
    @Autowired
    ISceneService sceneService;


    @Override
    public Object metricDataSource(String appCode, String version) throws Exception {
        // Both values are required, so a blank appCode or version is rejected before any lookup.
        if(StringUtils.isBlank(appCode) || StringUtils.isBlank(version)) {
            throw new IllegalArgumentException("appCode and version cannot be null or empty!");
        }

        Map<String, Object> metricDataSource = new HashMap<>();
        Application application = dataPickService.findOneByCondition(Criteria.where("code").is(appCode),Application.class,"application");
        // An application that is missing or has an empty source leaves the map empty instead of
        // throwing, so callers must handle an empty result.
        if(application != null && StringUtils.isNotEmpty(application.getSource())) {
            metricDataSource.put("dataSource", application.getSource());
            metricDataSource.put("appCode", appCode);
            metricDataSource.put("version", version);
        }
        return metricDataSource;
    }

    @Override
    public Object metricDataSource(List<String> indicatorIds) throws DWBusinessException, NoSuchFieldException, IllegalAccessException {
        // The merge below depends on the requested ids, so an empty request fails instead of being
        // forwarded.
        if (CollectionUtils.isEmpty(indicatorIds)) {
            throw new DWBusinessException("indicatorIds cannot be null or empty!");
        }
        //版本号
        String tenantVersion = kgInnerService.currentTenantVersion();
        //本机已存在的数据集直接查询，否则向kg透传查询
        List<ReportSceneDTOs> dataSetList = mongoTemplate.find(Query.query(Criteria.where("version").is(tenantVersion).and("code").in(indicatorIds)),ReportSceneDTOs.class, "agiledatainquiry_data_set");
        // When none of the ids exist locally, the kg response is returned as is and does not go
        // through getTranslateContent.
        if(CollectionUtils.isEmpty(dataSetList)) {
            Map<String, Object> params = new HashMap<>();
            params.put("indicatorIds", indicatorIds);
            return kgService.doForwardToKg(params);
        }

        // 查询本地数据集，并返回相关元数据
        List<String> appCodes = new ArrayList<>();
        Map<String, ReportSceneDTOs> metricMap = new HashMap<>();
        // Data sets are keyed by code, so a later set with the same code replaces an earlier one,
        // while appCodes keeps every entry, including repeats.
        for (ReportSceneDTOs scene : dataSetList) {
            appCodes.add(scene.getAppCode());
            metricMap.put(scene.getCode(),scene);
        }

        // If no application matches the collected appCodes, this list comes back empty, and those
        // locally found ids are still left out of the forwarded set below.
        List<Map<String, Object>> metricDataSource = getMetricDataSource(metricMap,appCodes,tenantVersion);
        // 本机不存在数据集的指标向kg透传查询
        List<String> remoteIndicatorIds = indicatorIds.stream().filter(id -> !metricMap.containsKey(id)).collect(Collectors.toList());
        if (!remoteIndicatorIds.isEmpty()) {
            Map<String, Object> params = new HashMap<>();
            params.put("indicatorIds", remoteIndicatorIds);
            Object remote = kgService.doForwardToKg(params);
            if (remote != null) {
                // The remote result is serialised and parsed again to get a typed list of maps, so
                // a kg response that is not a JSON array makes the parse throw.
                metricDataSource.addAll(JSON.parseObject(JSON.toJSONString(remote), new TypeReference<List<Map<String, Object>>>() {}));
            }
        }
        // Local entries come first, followed by the remote ones, in the order they were added.
        return sceneService.getTranslateContent(metricDataSource);
    }

    /**
     * Builds one map per local data set. Each map's dataSource comes from its application's
     * source, and the other fields are copied from the set.
     */
    private List<Map<String, Object>> getMetricDataSource(Map<String, ReportSceneDTOs> metricMap,List<String> appCodes, String version) throws DWBusinessException {
        List<Map<String, Object>> metricDataSource = new ArrayList<>();
        List<Application> applications = dataPickService.find(Criteria.where("code").in(appCodes),Application.class,"application");
        if(!CollectionUtils.isEmpty(applications)) {
            // A null source becomes an empty string here. Collectors.toMap throws if two
            // applications share a code.
            Map<String, String> applicationCodeToSource = applications.stream().collect(Collectors.toMap(BaseEntity::getCode, e -> Optional.ofNullable(e.getSource()).orElse("")));
            for(Map.Entry<String, ReportSceneDTOs> entry : metricMap.entrySet()) {
                ReportSceneDTOs scene = entry.getValue();
                Map<String, Object> dataSource = new HashMap<>();
                dataSource.put("appCode", scene.getAppCode());
                dataSource.put("version", version);
                dataSource.put("indicatorId", scene.getCode());
                // The value is either the scene's explicit business type list or one derived from
                // its fields and measures.
                dataSource.put("businessType", getBusinessType(scene));
                dataSource.put("productLine", scene.getProductLine());
                dataSource.put("classification", scene.getClassification());
                // A blank appCode, or one with no matching application, gets an empty dataSource
                // rather than being skipped.
                if( StringUtils.isNotEmpty(scene.getAppCode()) && applicationCodeToSource.containsKey(scene.getAppCode())) {
                    dataSource.put("dataSource", applicationCodeToSource.get(scene.getAppCode()));
                } else {
                    dataSource.put("dataSource", "");
                }
                //fieldSchema:字段
                dataSource.put("fieldSchema",scene.getFieldSchema());
                //measures:度量
                dataSource.put("measures",scene.getMeasures());
                //dimensions:维度
                dataSource.put("dimensions",scene.getDimensions());
                metricDataSource.add(dataSource);
            }
        }
        return metricDataSource;
    }


    private void handleMetricBusinessType(List<Map<String, Object>> result,List<String> businessTypes,String tenantVersion) throws DWBusinessException {
        String tenantId = AthenaUtils.getTenantId();
        List<BusinessTypeDTO> businessTypeDataList = mongoTemplateUser.find(Query.query(Criteria.where("code").in(businessTypes).and("tenantId").is(tenantId)),BusinessTypeDTO.class, "agiledata_business_type");
        if(CollectionUtils.isEmpty(businessTypeDataList)) {
            return;
        }
        Map<String, BusinessTypeDTO> businessTypeDataMap = businessTypeDataList.stream().collect(Collectors.toMap(BusinessTypeDTO::getCode, Function.identity()));

        result.forEach(data -> {
            String businessTypeCode = ((BusinessTypeDTO)data.get("businessType")).getCode();
            if(businessTypeDataMap.containsKey(businessTypeCode)) {
                data.put("businessType", businessTypeDataMap.get(businessTypeCode));
            }
        });
    }


    @Override
    public Object metricQuerySchema(List<String> indicatorIds) throws DWBusinessException, NoSuchFieldException, IllegalAccessException {
        // The ids are forwarded unchecked, so null or empty lists reach kg unchanged.
        Map<String, Object> params = new HashMap<>();
        params.put("indicatorIds", indicatorIds);
        return kgService.doForwardToKg(params);
    }

    @Override
    public Object metricBusinessByCode(String tenantId, String appCode, List<String> codes) throws DWBusinessException {
        String tenantVersion = kgInnerService.currentTenantVersion();
        // 系统业务类型查询
        List<BusinessTypeDTO> businessTypeSysDataList = mongoTemplate.find(Query.query(Criteria.where("code").in(codes).and("appCode").is(appCode).and("version").is(tenantVersion)),BusinessTypeDTO.class, "agiledata_business_type");
        // 租户自定义业务类型查询
        List<BusinessTypeDTO> businessTypeTenantDataList = mongoTemplateUser.find(Query.query(Criteria.where("code").in(codes).and("appCode").is(appCode).and("source").is("custom").and("tenantId").is(tenantId)),BusinessTypeDTO.class,"agiledata_business_type");

        // Collectors.toMap throws IllegalStateException if the tenant has two custom entries with
        // the same code.
        Map<String, BusinessTypeDTO> tenantMap = businessTypeTenantDataList.stream().collect(Collectors.toMap(BusinessTypeDTO::getCode, dto -> dto));
        // A tenant custom entry replaces the system entry with the same code; system codes without
        // a custom entry keep the system definition.
        List<BusinessTypeDTO> result = businessTypeSysDataList.stream()
                .map(dto -> tenantMap.getOrDefault(dto.getCode(), dto))
                .collect(Collectors.toList());
        // Duplicate codes from the system query collapse to the first occurrence, so here, unlike
        // the tenant map, repeats do not throw.
        Map<String, BusinessTypeDTO> resultBusinessMap = result.stream()
                .collect(Collectors.toMap(
                        BusinessTypeDTO::getCode,
                        Function.identity(),
                        (existing, replacement) -> existing
                ));

        // Requested codes with no system entry take the tenant entry. A code found in neither
        // store gets a null value, so the returned map holds a key for each requested code.
        codes.forEach(
                e -> {
                    BusinessTypeDTO dto = resultBusinessMap.putIfAbsent(e,tenantMap.get(e));
                }
        );
        return resultBusinessMap;
    }

    /**
     * 获取所有的原子指标
     */
    private List<Action> getAllMetricAction(Deque<String> stack, String tenantId, String tenantVersion) throws DWBusinessException {
        List<Action> metricActionList = new ArrayList<>();
        Set<String> processedIndicatorIds = new HashSet<>();
        while (!stack.isEmpty()) {
            String currentIndicatorId = stack.pop();
            if (!processedIndicatorIds.contains(currentIndicatorId)) {
                processedIndicatorIds.add(currentIndicatorId);
                List<ActionLabel> metricActions = dataPickService.filterByIndividual(
                        new ArrayList<>(),
                        tenantId,
                        actionLabel -> actionLabel.getAction().getNameSpace());
                for (ActionLabel actionLabel : metricActions) {
                    if (Objects.isNull(actionLabel.getAction())) {
                        continue;
                    }
                    if (Objects.equals(ActionTypeEnum.METRIC.toString(), actionLabel.getAction().getType())) {
                        String metricId = actionLabel.getAction().getQuoteMetricCode();
                        stack.push(metricId);
                    } else if (Objects.equals(ActionTypeEnum.BMD_GENERAL.toString(), actionLabel.getAction().getType())){
                        metricActionList.add(actionLabel.getAction());
                    }
                }
            }
        }
        return metricActionList;
    }


    /**
     * 获取业务类型
     */
    @Override
    public List<Object> getBusinessType(ReportSceneDTOs scene){
        //优先业务类型字段
        List<Object> businessType = scene.getBusinessType();
        // An explicit, non-empty business type list on the scene wins, and nothing is extracted.
        if(!CollectionUtils.isEmpty(businessType)){
            return businessType;
        }

        // Field schema entries are added before measures, and each entry gets a key. For example,
        // a field {name:"amt", businessType:{code:"money"}} contributes {code:"money", key:"amt"}.
        businessType = new ArrayList<>();
        //从fieldSchema，提取businessType字段
        extractBusinessType(scene.getFieldSchema(),businessType,"name");
        // 从度量字段中提取businessType
        extractBusinessType(scene.getMeasures(),businessType,"data_name");
        return businessType;
    }

    /**
     * Adds each entry's businessType object to businessType, tagged under "key" with that entry's
     * value for the given key. A null or empty list adds nothing.
     */
    private void extractBusinessType(List<Object> list,List<Object> businessType,String key){
        if(CollectionUtils.isEmpty(list)){
            return;
        }
        // Items that are neither a Map nor a JSONObject are dropped silently, as are objects
        // without a businessType key.
        List<Object> dataList =  list.stream()
                .filter(item -> item instanceof Map || item instanceof JSONObject)
                .map(item -> {
                    if (item instanceof JSONObject) {
                        return (JSONObject) item;
                    } else {
                        // A plain Map is wrapped in a JSONObject so it can be read the same way as
                        // parsed JSON.
                        return new JSONObject((Map<String, Object>) item);
                    }
                })
                .filter(jsonObject -> jsonObject.containsKey("businessType"))
                .map(jsonObject ->{
                    JSONObject businessTypeConfig = jsonObject.getJSONObject("businessType");
                    // The key value is written into the businessType object that is returned. If
                    // the field lacks the key, the stored value is null.
                    businessTypeConfig.put("key",jsonObject.get(key));
                    return businessTypeConfig;
                }).collect(Collectors.toList());
        businessType.addAll(dataList);
    }
}
