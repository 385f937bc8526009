/*
 * Serves report query-condition settings: reads, saves and resets them through the app-meta
 * endpoints under /reportCondition, and loads one setting directly from the tenant MongoDB
 * collection "reportConditionSetting" by code, version and tenant. The private helpers reshape
 * condition maps: buildFormList flattens nested FORM_LIST trees into id/schema/group entries built
 * by buildMap, setHidden and setSort then mark or reorder those groups, and buildRuleList turns
 * hidden-field entries into hidden Rule objects. All of these match a field by the same
 * "path;schema" string, so the separator must stay ";" in every one of them.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.kg.dto.queryCondition.ReportConditionSetting;
import com.drarenor.athena.kmservice.aspect.MyExceptionHandler;
import com.drarenor.athena.kmservice.locale.Lang;
import com.drarenor.athena.knowledgegraph.po.dap.RespObject;
import com.drarenor.athena.knowledgegraph.service.AppMetaCaller;
import com.drarenor.athena.knowledgegraph.service.IReportConditionService;
import com.drarenor.athena.knowledgegraph.service.KgInnerService;
import com.drarenor.athena.knowledgegraph.service.inner.DataPickService;
import com.drarenor.athena.preset.PresetDomainEnum;
import com.drarenor.athena.preset.Rule;
import com.drarenor.athena.repository.neo4j.Activity2Repository;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Lang
@Service
@MyExceptionHandler
public class ReportConditionService implements IReportConditionService {

    private static final Logger log = LoggerFactory.getLogger(ReportConditionService.class);

    @Autowired
    KgInnerService kgInnerService;


    @Autowired
    Activity2Repository activityRepository;

    @Autowired
    TaskService taskService;

    @Autowired
    private AppService applicationService;

    /**
     * Tenant-scoped MongoTemplate, selected by the "knowledgegraphTenant" qualifier; only
     * findQueryConditionSetting reads from it.
     */
    @Qualifier("knowledgegraphTenant")
    @Autowired
    MongoTemplate mongoTemplateUser;

    @Autowired
    private DataPickService dataPickService;

    @Autowired
    AppMetaCaller appMetaCaller;


    @Override
    public Object getQueryConditionSetting(String code) throws Exception {
        Map<String, Object> map = AppMetaCaller.of("code", code);
        RespObject respObject = appMetaCaller.call("/reportCondition/queryConditionSetting", "get", map, RespObject.class);

        return respObject.getResponse();
    }


    /**
     * Expects rulesObj to be a map holding a "rules" list and appends each rule's "content" value
     * to the given list; a null map, a missing key or an empty list adds nothing, while other
     * shapes fail with ClassCastException.
     */
    private void buildRules(List<Map<String, Object>> rules, Object rulesObj) {
        Map<String, Object> rulesMap = (Map<String, Object>) rulesObj;
        if (rulesMap == null) {
            return;
        }
        if (rulesMap.get("rules") == null) {
            return;
        }
        List<Map<String, Object>> rulesList = (List<Map<String, Object>>) rulesMap.get("rules");
        if (!CollectionUtils.isNotEmpty(rulesList)) {
            return;
        }

        for (Map<String, Object> rule : rulesList) {
            // Only the "content" entry is taken, so a rule without it adds nothing, and a content
            // key mapped to null adds a null element.
            rule.forEach((k, v) -> {
                if ("content".equals(k)) {
                    rules.add((Map<String, Object>) v);
                }
            });
        }
    }

    @Override
    public void postSaveConditionSetting(ReportConditionSetting setting) throws Exception {
        Map<String, Object> map = AppMetaCaller.of("setting", setting);
        RespObject respObject = appMetaCaller.call("/reportCondition/saveConditionSetting", "post", map, RespObject.class);
    }

    /**
     * Builds one Rule per string in each hiddenData item's "hiddenField" list, skipping items
     * whose list is absent, null or empty; for example, lists ["a;x"] and ["b;y","c;z"] give three
     * rules.
     */
    private List<Rule> buildRuleList(ReportConditionSetting setting) {

        List<Map<String, Object>> hiddenData = setting.getHiddenData();
        if (CollectionUtils.isEmpty(hiddenData)) {
            return new ArrayList<>();
        }

        List<Rule> resultList = new ArrayList<>();
        for (Map<String, Object> map : hiddenData) {
            if (!map.containsKey("hiddenField")) {
                continue;
            }

            if (map.get("hiddenField") == null) {
                continue;
            }

            List<String> hiddenFields = (List<String>) map.get("hiddenField");
            if (!CollectionUtils.isNotEmpty(hiddenFields)) {
                continue;
            }

            for (String str : hiddenFields) {
                // Splitting "path;schema" gives [path, schema]; a string without ";" yields a
                // single element, and buildRule then throws ArrayIndexOutOfBoundsException on
                // strArr[1].
                String[] strArr = str.split(";");
                Rule rule = buildRule(setting.getTenantId(), setting.getVersion(), setting.getCode(), strArr);
                resultList.add(rule);
            }
        }


        return resultList;
    }

    /**
     * Every rule from one setting shares the pluginId code_tenantId_hiddenCondition (code "A1" and
     * tenant "t1" give "A1_t1_hiddenCondition"); its content hides the field at path/schema under
     * an always-true trigger at the default point.
     */
    private Rule buildRule(String tenantId, String version, String code, String[] strArr) {
        Rule rule = new Rule();
        rule.setVersion(version);
        rule.setTenantId(tenantId);
        rule.setDomainId(code);
        rule.setDomain(PresetDomainEnum.ACTIVITY);
        rule.setPluginId(code + "_" + tenantId + "_hiddenCondition");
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


    @Override
    public void postResetConditionSetting(String code) throws Exception {
        Map<String, Object> map = AppMetaCaller.of("code", code);
        RespObject respObject = appMetaCaller.call("/reportCondition/resetConditionSetting", "post", map, RespObject.class);
    }

    /**
     * For each result entry whose id matches a sortData item (the first match wins), sorts its
     * group list in place by the index map TaskService builds from that item. Groups whose
     * "path;schema" key is missing from the map get 99999, so they move to the end, and because
     * List.sort is stable they keep their relative order.
     */
    private void setSort(List<Map<String, Object>> buildResult, List<Map<String, Object>> sortData) {
        if (CollectionUtils.isEmpty(buildResult) || CollectionUtils.isEmpty(sortData)) {
            return;
        }

        for (Map<String, Object> map : buildResult) {

            // A missing id becomes "", which still matches a sort item whose id is "".
            String id = (String) map.getOrDefault("id", "");
            Optional<Map<String, Object>> sortItemOpt = sortData.stream().filter(item -> id.equals(item.get("id"))).findFirst();
            if (!sortItemOpt.isPresent()) {
                continue;
            }

            if (map.get("group") == null) {
                continue;
            }

            List<Map<String, Object>> groupResult = (List<Map<String, Object>>) map.get("group");
            Map<String, Integer> sortIndexMap = TaskService.createSortIndexMap(sortItemOpt.get());
            groupResult.sort(Comparator.comparingInt(item -> {
                // A missing path or schema turns into the text "null" here, for example "null;s1".
                String pathSchema = (String) item.get("path") + ";" + item.get("schema");
                return sortIndexMap.getOrDefault(pathSchema, 99999);
            }));
        }

        return;
    }


    /**
     * Marks group fields hidden when their "path;schema" appears in the hiddenField list stored
     * for the same id. A later hiddenData item with a duplicate id replaces the earlier list, and
     * fields that do not match keep the false set by buildMap.
     */
    private void setHidden(List<Map<String, Object>> buildResult, List<Map<String, Object>> hiddenData) {

        if (CollectionUtils.isEmpty(buildResult) || CollectionUtils.isEmpty(hiddenData)) {
            return;
        }

        Map<String, Object> hiddenDataMap = new HashMap<>();
        if (CollectionUtils.isNotEmpty(hiddenData)) {
            for (Map<String, Object> entry : hiddenData) {
                String id = (String) entry.get("id");
                List<String> hiddens = (List<String>) entry.get("hiddenField");
                hiddenDataMap.put(id, hiddens);
            }
        }

        for (Map<String, Object> map : buildResult) {
            String id = (String) map.getOrDefault("id", "");//鍵
            if (!hiddenDataMap.containsKey(id) || !CollectionUtils.isNotEmpty((List) hiddenDataMap.get(id))) {
                continue;
            }

            if (map.get("group") == null) {
                continue;
            }

            List<String> hiddenFieldList = (List<String>) hiddenDataMap.get(id);
            List<Map<String, Object>> groupResult = (List<Map<String, Object>>) map.get("group");
            for (Map<String, Object> groupMap : groupResult) {
                // Missing values default to "", so a group entry with neither path nor schema
                // matches only the key ";".
                String grouPath = (String) groupMap.getOrDefault("path", "");
                String grouSchema = (String) groupMap.getOrDefault("schema", "");

                if (hiddenFieldList.contains(grouPath + ";" + grouSchema)) {
                    groupMap.put("hidden", true);
                }
            }
        }

        return;
    }


    /**
     * Acts only on maps of type FORM_LIST. Non-FORM_LIST children become flat maps, while nested
     * FORM_LIST children recurse and are added to buildResult before their parent. For example, A
     * holding field f and FORM_LIST B holding g yields [B{g}, A{f}]; a list without plain fields
     * adds no entry.
     */
    private void buildFormList(List<Map<String, Object>> buildResult, Map<String, Object> map) {

        String type = (String) map.getOrDefault("type", "");
        String schema = (String) map.getOrDefault("schema", "");
        String id = (String) map.getOrDefault("id", "");
        if (!"FORM_LIST".equals(type)) {
            return;
        }

        Map<String, Object> result = new HashMap<>();
        List<Map<String, Object>> groupResult = new ArrayList<>();

        // A missing or empty group leaves groupResult empty, so nothing is added below.
        if (null == map.get("group") || !CollectionUtils.isNotEmpty((List<Map<String, Object>>) map.get("group"))) {

        } else {
            List<Map<String, Object>> group = (List<Map<String, Object>>) map.get("group");

            for (Map<String, Object> groupMap : group) {

                String groupType = (String) groupMap.getOrDefault("type", "");
                if (!"FORM_LIST".equals(groupType)) {
                    Map<String, Object> resultMap = buildMap(groupMap);
                    groupResult.add(resultMap);
                } else {
                    buildFormList(buildResult, groupMap);
                }
            }
        }

        if (CollectionUtils.isNotEmpty(groupResult)) {
            result.put("schema", schema);
            result.put("id", id);
            result.put("group", groupResult);
            buildResult.add(result);
        }


    }

    /**
     * Copies the five display keys, defaulting missing ones to "", and starts hidden at false so
     * setHidden only has to switch it on.
     */
    private Map<String, Object> buildMap(Map<String, Object> groupMap) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("schema", groupMap.getOrDefault("schema", ""));
        resultMap.put("path", groupMap.getOrDefault("path", ""));
        resultMap.put("headerName", groupMap.getOrDefault("headerName", ""));
        resultMap.put("placeholder", groupMap.getOrDefault("placeholder", ""));
        resultMap.put("type", groupMap.getOrDefault("type", ""));
        resultMap.put("hidden", false);
        return resultMap;
    }

    /**
     * Matches code, version and tenantId exactly; findOne returns null when no document matches
     * and only one document when several do.
     */
    public ReportConditionSetting findQueryConditionSetting(String tenantId, String activityCode, String activityVersion) throws DWBusinessException {
        Query query = Query.query(Criteria.where("code").is(activityCode).
                and("version").is(activityVersion).
                and("tenantId").is(tenantId));

        ReportConditionSetting setting = mongoTemplateUser.findOne(query, ReportConditionSetting.class, "reportConditionSetting");

        return setting;
    }


}
