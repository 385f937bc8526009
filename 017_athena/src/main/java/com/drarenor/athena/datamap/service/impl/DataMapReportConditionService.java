/*
 * Serves the report filter-condition settings of an activity. The get path reads the activity's
 * page layout, flattens nested FORM_LIST blocks into groups of fields and attaches the activity's
 * rules, then applies the tenant's saved hidden and sort settings. Save and reset keep one setting
 * document per tenant, code and tenant version in the "reportConditionSetting" collection. They
 * also replace the tenant rules under the plugin id code_tenantId_hiddenCondition, the same id
 * that buildRule stamps on every rule it generates. Tenant id and version are resolved on each
 * call, so callers pass only the activity code or the setting.
 */
package com.drarenor.athena.datamap.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.datamap.dao.DataMapActivityDAO;
import com.drarenor.athena.datamap.kg.DataMapMongoEntityBaseDAO;
import com.drarenor.athena.datamap.service.IReportConditionService;
import com.drarenor.athena.datamap.service.inner.DataMapKgDataPickService;
import com.drarenor.athena.datamap.service.inner.KmService;
import com.drarenor.athena.datamap.utils.AthenaUtils;
import com.drarenor.athena.kg.activity.Activity;
import com.drarenor.athena.kg.dto.queryCondition.QueryConditionSettingResponse;
import com.drarenor.athena.kg.dto.queryCondition.ReportConditionSetting;
import com.drarenor.athena.kmservice.aspect.MyExceptionHandler;
import com.drarenor.athena.kmservice.locale.Lang;
import com.drarenor.athena.kmservice.utils.ServiceUtils;
import com.drarenor.athena.preset.PresetDomainEnum;
import com.drarenor.athena.preset.Rule;
import com.drarenor.athena.repository.neo4j.ActivityRepository;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * 分析报告筛选条件Service层实现
 *
 */
@Lang
@Service
@MyExceptionHandler
public class DataMapReportConditionService implements IReportConditionService {

    private static final Logger log = LoggerFactory.getLogger(DataMapReportConditionService.class);

    @Autowired
    KmService kmService;

    @Autowired
    ActivityRepository activityRepository;

    @Autowired
    RuleService ruleService;

    @Autowired
    DataMapTaskService dataMapTaskService;

    @Autowired
    private DatamapAppService applicationService;

    /**
     * The "kgTenant" template holds the reportConditionSetting collection that the get, save,
     * reset and find paths all read or write.
     */
    @Autowired
    @Qualifier("kgTenant")
    MongoTemplate mongoTemplateUser;

    @Autowired
    private DataMapKgDataPickService dataPickService;

    @Autowired
    DataMapMongoEntityBaseDAO dataMapMongoEntityBaseDAO;

    @Autowired
    RecordService recordService;

    @Autowired
    private DataMapActivityDAO dataMapActivityDAO;

    /**
     * 获取条件设定数据
     * @param code
     * @return
     * @throws Exception
     */
    @Override
    public Object getQueryConditionSetting(String code) throws Exception {
        String tenantId = ServiceUtils.getTenantId();

        // The tenant version scopes both the activity lookup and the stored setting, so a setting
        // saved under one version is not seen under another.
        String tenantVersion = kmService.tenantVersion();

        QueryConditionSettingResponse settingResponse = new QueryConditionSettingResponse();
        settingResponse.setTenantId(tenantId);
        settingResponse.setCode(code);

        //get Activity Data
        Activity activity = dataPickService.chooseOneWithSameCode(dataMapActivityDAO.getActivityByCodeAndVersion(code, tenantVersion, tenantId));
        // The expiry check runs when no activity was found or the namespace is not "common"
        // (compared case-insensitively); the null test comes first, so getNameSpace is never
        // called on a missing activity.
        if(null == activity || !activity.getNameSpace().equalsIgnoreCase("common")) {
		    applicationService.checkRelatedAppHasExpired("activity", code);
        }

        // With no activity, the response carries only the tenant id and code.
        if (null == activity) {
            return settingResponse;
        } else {
            // Before the merge, the record's pages map is narrowed to its "condition-detail"
            // entry, so only that page is handed to AthenaUtils.mergeObject together with the
            // activity.
            Activity activityPageConfig = recordService.findBetterActivity(tenantId, code, tenantVersion);
            if (null != activityPageConfig) {
                if (null != activityPageConfig.getPages()) {
                    activityPageConfig.setPages((Map<String, Object>) activityPageConfig.getPages().get("condition-detail"));
                }
                AthenaUtils.mergeObject(activityPageConfig, activity);
            }
        }

        // Operations are copied even when there is no layout. A pages map without a "layout" key
        // returns with isDesigner false, while a missing pages map returns without setting
        // isDesigner.
        Map<String, Object> pages = activity.getPages();
        if (null != pages) {
            if(CollectionUtils.isNotEmpty((List<Map<String, Object>>)pages.get("operations"))) {
                List<Map<String, Object>> operations = (List<Map<String, Object>>)pages.get("operations");
                settingResponse.setOperations(operations);
            }
            if(!pages.containsKey("layout")){
                settingResponse.setIsDesigner(false);
                return settingResponse;
            }
        }else{
            return settingResponse;
        }

        List<Map<String, Object>> buildResult = new ArrayList<>();

        // Only top-level entries of type FORM_LIST produce output; other entries and their
        // children are not visited.
        if (CollectionUtils.isNotEmpty((List<Map<String, Object>>)pages.get("layout"))) {
            List<Map<String, Object>> layout = (List<Map<String, Object>>) pages.get("layout");

            for (Map<String, Object> map : layout) {
                buildFormList(buildResult, map);
            }
        }

        // When no FORM_LIST yielded a field group, the response has no rules and no layout.
        if (CollectionUtils.isEmpty(buildResult)) {
            log.info("build formList is Empty");
            return settingResponse;
        }

        //get Rules Data
        int count = -1;
        Object rulesObj = ruleService.postQuery(code, count);

        // Rules are set only when postQuery returns non-null; a result without usable rules still
        // sets an empty list.
        if(rulesObj != null) {
            List<Map<String, Object>> rules = new ArrayList<>();

            buildRules(rules, rulesObj);

            settingResponse.setRules(rules);
        }

        //get Setting Data
        ReportConditionSetting setting = findQueryConditionSetting(tenantId, code, tenantVersion);
        // With no saved setting, every field keeps hidden=false and its layout order.
        if(null == setting) {
            settingResponse.setLayout(buildResult);
            return settingResponse;
        }

        //set hidden and sort
        setHidden(buildResult, setting.getHiddenData());
        setSort(buildResult, setting.getSortData());

        settingResponse.setLayout(buildResult);
        return settingResponse;
    }

    /**
     * 规则转换
     * @param rules
     * @param rulesObj
     */
    private void buildRules(List<Map<String, Object>> rules, Object rulesObj) {
        Map<String, Object> rulesMap = (Map<String, Object>)rulesObj;

        if(null != rulesMap && null != rulesMap.get("rules")) {

            List<Map<String, Object>> rulesList = (List<Map<String, Object>>) rulesMap.get("rules");

            if(CollectionUtils.isNotEmpty(rulesList)) {
                for (Map<String, Object> rule : rulesList) {
                    rule.forEach((k, v) -> {
                        if ("content".equals(k)) {
                            rules.add((Map<String, Object>) v);
                        }
                    });
                }
            }
        }
    }

    /**
     * 保存条件设定数据
     * @param setting
     * @throws Exception
     */
    @Override
    public void postSaveConditionSetting(ReportConditionSetting setting) throws Exception {
        String tenantId = ServiceUtils.getTenantId();

        String tenantVersion = kmService.tenantVersion();

        // Version and tenant id are overwritten before the rules are built, because buildRule
        // reads both from the setting.
        setting.setVersion(tenantVersion);
        setting.setTenantId(tenantId);

        String code = setting.getCode();

        // Rules are built before any write, so a malformed hiddenField entry fails the call while
        // the stored setting and rules are still untouched.
        List<Rule> ruleList = buildRuleList(setting);

        Query query = Query.query(Criteria.where("tenantId").is(tenantId)
                .and("code").is(code)
                .and("version").is(tenantVersion));

        // Removing before inserting leaves one document per tenant, code and version through this
        // path. These are two separate writes, and a failed insert leaves no setting stored.
        mongoTemplateUser.remove(query, "reportConditionSetting");

        mongoTemplateUser.insert(setting, "reportConditionSetting");

        String pluginId = code + "_" + tenantId + "_hiddenCondition";

        // Old hidden rules are removed before the new batch is saved, so fields that are no longer
        // hidden lose their rule; with no hidden data, an empty list is passed.
        ruleService.postRomeveTanentRule(pluginId);

        ruleService.postBatchSaveTanentRule(ruleList);
    }

    /**
     * 隐藏rule转换
     * @param setting
     * @return
     */
    private List<Rule> buildRuleList(ReportConditionSetting setting) {
        //转rule
        List<Map<String, Object>> hiddenData = setting.getHiddenData();

        if(CollectionUtils.isEmpty(hiddenData)) {
            return new ArrayList<>();
        }

        List<Rule> resultList = new ArrayList<>();

        for(Map<String, Object> map : hiddenData) {
            if(map.containsKey("hiddenField") && null != map.get("hiddenField")) {
                List<String> hiddenFields = (List<String>)map.get("hiddenField");
                if(CollectionUtils.isNotEmpty(hiddenFields)) {
                    for (String str : hiddenFields) {
                        // For example, "order.qty;order" gives path "order.qty" and schema
                        // "order". Segments after the second are ignored, and a string without ";"
                        // makes buildRule throw ArrayIndexOutOfBoundsException.
                        String[] strArr = str.split(";");
                        Rule rule = buildRule(setting.getTenantId(), setting.getVersion(), setting.getCode(), strArr);
                        resultList.add(rule);
                    }
                }
            }
        }

        return resultList;
    }

    /**
     * rule建構
     * @param tenantId
     * @param version
     * @param code
     * @param strArr
     * @return
     */
    private Rule buildRule(String tenantId, String version, String code, String[] strArr) {
        Rule rule = new Rule();

        rule.setVersion(version);
        rule.setTenantId(tenantId);
        rule.setDomainId(code);
        rule.setDomain(PresetDomainEnum.ACTIVITY);
        rule.setPluginId(code + "_" + tenantId +"_hiddenCondition");

        JSONObject content = new JSONObject();

        content.put("schema", strArr[1]);
        content.put("path", strArr[0]);
        content.put("linkageSchemas", new JSONArray());
        content.put("key", "hidden");

        JSONObject trigger = new JSONObject();
        trigger.put("condition", "true");
        trigger.put("point", "default");

        content.put("trigger", trigger);

        rule.setContent(content);

        return rule;
    }

    /**
     * 重置条件设定数据
     * @param code
     * @throws Exception
     */
    @Override
    public void postResetConditionSetting(String code) throws Exception {
        String tenantId = ServiceUtils.getTenantId();

        String tenantVersion =  kmService.tenantVersion();

        mongoTemplateUser.remove(Query.query(Criteria.where("tenantId").is(tenantId)
              .and("version").is(tenantVersion)
              .and("code").is(code)), "reportConditionSetting");

        String pluginId = code + "_" + tenantId +"_hiddenCondition";

        ruleService.postRomeveTanentRule(pluginId);
    }

    /**
     * For each group, the first sortData item with the same id supplies the order. Fields are
     * ranked by the position of "path;schema" in sortField, and unlisted fields get 99999. Because
     * List.sort is stable, unlisted fields go last and keep their relative order. For example,
     * sortField ["b;s","a;s"] on fields a, b, c gives b, a, c.
     */
    private void setSort(List<Map<String, Object>> buildResult, List<Map<String, Object>> sortData) {
        if(CollectionUtils.isEmpty(buildResult) || CollectionUtils.isEmpty(sortData)){
            return;
        }

        // 依据 buildResult 的 group 列表中的項目進行排序, sortData内有group对应id属性, 找到对应的排序内容, sortField
        for (Map<String, Object> map : buildResult) {
            String id = (String)map.getOrDefault("id", "");

            // 找到对应id的排序资料
            Optional<Map<String, Object>> sortItemOpt = sortData.stream()
                    .filter(item -> id.equals(item.get("id")))
                    .findFirst();

            // 根据排序内容对group进行排序
            if (sortItemOpt.isPresent() && map.get("group") != null) {
                List<Map<String, Object>> groupResult = (List<Map<String, Object>>)map.get("group");
                Map<String, Integer> sortIndexMap = createSortIndexMap(sortItemOpt.get());
                groupResult.sort(Comparator.comparingInt(item -> {
                    String pathSchema = (String)item.get("path") + ";" + item.get("schema");
                    return sortIndexMap.getOrDefault(pathSchema, 99999);
                }));
            }
        }
    }

    /**
     * Maps each sortField string to the index of its first occurrence; for a duplicate, both
     * indexOf and the merge function keep the first index. A null sortField gives an empty map, so
     * every field ranks 99999 and the order is unchanged.
     */
    public static Map<String, Integer> createSortIndexMap(Map<String, Object> sortItem) {
        List<String> sortFields = (List<String>)sortItem.get("sortField");
        if (sortFields == null) {
            return new HashMap<>();
        }
        return sortFields.stream()
                .collect(Collectors.toMap(
                        field -> field,
                        field -> sortFields.indexOf(field),
                        (existingValue, newValue) -> existingValue
                ));
    }

    /**
     * 设置属性是否隐藏
     * @param buildResult
     * @param hiddenData
     */
    private void setHidden(List<Map<String, Object>> buildResult, List<Map<String, Object>> hiddenData) {
        if(CollectionUtils.isEmpty(buildResult) || CollectionUtils.isEmpty(hiddenData)){
            return;
        }

        Map<String, Object> hiddenDataMap = new HashMap<>();

        if(CollectionUtils.isNotEmpty(hiddenData)) {
            for(Map<String, Object> entry : hiddenData) {
                String id = (String) entry.get("id");
                List<String> hiddens = (List<String>) entry.get("hiddenField");
                hiddenDataMap.put(id, hiddens);
            }
        }

        for (Map<String, Object> map : buildResult) {
            String id = (String)map.getOrDefault("id", "");

            if (hiddenDataMap.containsKey(id) && CollectionUtils.isNotEmpty((List)hiddenDataMap.get(id)) && null != map.get("group")) {
                List<String> hiddenFieldList = (List<String>) hiddenDataMap.get(id);
                List<Map<String, Object>> groupResult = (List<Map<String, Object>>) map.get("group");

                for (Map<String, Object> groupMap : groupResult) {
                    String grouPath = (String) groupMap.getOrDefault("path", "");
                    String grouSchema = (String) groupMap.getOrDefault("schema", "");
                    if (hiddenFieldList.contains(grouPath + ";" + grouSchema)) {
                        groupMap.put("hidden", true);
                    }
                }
            }
        }
    }

    /**
     * 递归收集FORM_LIST布局中的分组字段
     * @param buildResult
     * @param map
     */
    private void buildFormList(List<Map<String, Object>> buildResult, Map<String, Object> map) {

        String type = (String)map.getOrDefault("type", "");
        String schema = (String)map.getOrDefault("schema", "");
        String id = (String)map.getOrDefault("id", "");

        if("FORM_LIST".equals(type)){

            Map<String, Object> result = new HashMap<>();
            List<Map<String, Object>> groupResult = new ArrayList<>();

            if(null != map.get("group") && CollectionUtils.isNotEmpty((List<Map<String, Object>>)map.get("group"))) {
                List<Map<String, Object>> group = (List<Map<String, Object>>) map.get("group");

                for(Map<String, Object> groupMap : group) {

                    String groupType = (String)groupMap.getOrDefault("type", "");
                    if(!"FORM_LIST".equals(groupType)) {
                        Map<String, Object> resultMap = buildMap(groupMap);

                        groupResult.add(resultMap);
                    }else{
                        buildFormList(buildResult, groupMap);
                    }
                }
            }

            if(CollectionUtils.isNotEmpty(groupResult)) {
                result.put("schema", schema);
                result.put("id", id);
                result.put("group", groupResult);
                buildResult.add(result);
            }

        }
    }

    /**
     * 将分组数据转为返回格式
     * @param groupMap
     * @return
     */
    private Map<String, Object> buildMap(Map<String, Object> groupMap) {

        Map<String, Object> resultMap = new HashMap<>();

        resultMap.put("schema", groupMap.getOrDefault("schema", ""));
        resultMap.put("path", groupMap.getOrDefault("path", ""));
        resultMap.put("headerName", groupMap.getOrDefault("headerName", ""));
        resultMap.put("placeholder",  groupMap.getOrDefault("placeholder", ""));
        resultMap.put("type", groupMap.getOrDefault("type", ""));
        resultMap.put("hidden", false);

        return resultMap;
    }

    /**
     * 按code、version和tenantId查询条件设定
     * @param tenantId
     * @param activityCode
     * @param activityVersion
     * @return
     */
    public ReportConditionSetting findQueryConditionSetting(String tenantId, String activityCode, String activityVersion) throws DWBusinessException {
        Query query = Query.query(Criteria.where("code").is(activityCode).and("version").is(activityVersion).and("tenantId").is(tenantId));
        ReportConditionSetting setting = mongoTemplateUser.findOne(query, ReportConditionSetting.class, "reportConditionSetting");
        return setting;
    }
}
