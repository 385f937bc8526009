/*
 * Manages data-subscription rules by keeping each rule as a DataSubscriptionRule document in the
 * tenant MongoDB and mirroring every create, edit, delete, renew and disable to a remote scheduler
 * through DataSubscriptionUtils.postDataSubscription, using POST, PUT or DELETE against the
 * schedule path. Most write paths call the scheduler first and change the local document only when
 * the reply allows it, so a failed remote call leaves storage unchanged. Creation first resolves
 * the rule's appCode and actionId from a dataset document or from the knowledge-graph scene
 * service. The query overloads supply the rule sets that the remove overloads act on. Most public
 * methods report their outcome as the strings "success" or "fail" rather than throwing.
 */
package com.drarenor.athena.agiledataquery.service.impl;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.agiledataquery.clients.IamService;
import com.drarenor.athena.agiledataquery.clients.KgService;
import com.drarenor.athena.agiledataquery.context.DWServiceContext;
import com.drarenor.athena.agiledataquery.dto.ReportSceneDTOs;
import com.drarenor.athena.agiledataquery.model.dataSubscription.DataSubscriptionConfig;
import com.drarenor.athena.agiledataquery.model.dataSubscription.DataSubscriptionConfigDTO;
import com.drarenor.athena.agiledataquery.model.dataSubscription.DataSubscriptionRule;
import com.drarenor.athena.agiledataquery.model.dataSubscription.DataSubscriptionScheduleParam;
import com.drarenor.athena.agiledataquery.model.dataSubscription.QuerySubscriptionDTO;
import com.drarenor.athena.agiledataquery.service.IDataSubscriptionService;
import com.drarenor.athena.agiledataquery.service.ISceneService;
import com.drarenor.athena.agiledataquery.service.inner.KgInnerService;
import com.drarenor.athena.agiledataquery.utils.DataSubscriptionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
public class DataSubscriptionServiceImpl implements IDataSubscriptionService {
    private static final Logger log = LoggerFactory.getLogger(DataSubscriptionServiceImpl.class);
    /**
     * Default template; in this class it is used only to look up dataset documents in the
     * agiledatainquiry_data_set collection during creation.
     */
    @Autowired
    @Qualifier("mongoTemplate")
    private MongoTemplate mongoTemplate;
    /**
     * Tenant template that holds every DataSubscriptionRule read, saved, updated or removed here.
     */
    @Autowired
    @Qualifier("mongoTemplateTenant")
    MongoTemplate mongoTemplateUser;
    @Autowired
    ISceneService sceneService;
    @Autowired
    KgInnerService kgInnerService;
    @Autowired
    DataSubscriptionUtils dataSubscriptionUtils;
    @Autowired
    KgService kgService;

    /**
     * Relative scheduler path passed to postDataSubscription by most calls; the same literal is
     * also repeated inline in the delete paths.
     */
    private static final String SCHEDULE_URL = "/restful/standard/AgileDataEngine/schedule";

    /**
     * Built from the scdispatcherUrl property value followed by SCHEDULE_URL, and used only for
     * the delete step of handleDataSubscription.
     */
    @Value("${scdispatcherUrl}" + SCHEDULE_URL)
    private String scdispatcherUrl;

    @Autowired
    private IamService iamService;

    @Override
    public Object postAddDataSubscriptionConfig(DataSubscriptionRule config) throws Exception {
        //配置构造，enableStatus构造,调用接口
        String tenantId = config.getTenantId();
        // Every required input lives in scheduleParam, so a missing one ends the call with "fail"
        // before any lookup.
        DataSubscriptionScheduleParam scheduleParam = config.getScheduleParam();
        if (scheduleParam == null) {
            return "fail";
        }
        String question = scheduleParam.getQuestion();
        String userId = scheduleParam.getUserId();
        String sceneCode = scheduleParam.getSceneCode();
        // The list is copied so that appending dataset IDs never changes the caller's
        // metricIdList; the merged list holds metric IDs first and dataset IDs after them.
        List<String> metricIdList = CollectionUtils.isEmpty(scheduleParam.getMetricIdList()) ? new ArrayList<>() : new ArrayList<>(scheduleParam.getMetricIdList());
        metricIdList.addAll(CollectionUtils.isEmpty(scheduleParam.getDatasetIdList()) ? new ArrayList<>() : scheduleParam.getDatasetIdList());
        // A rule needs a question, a user and either a scene code or at least one metric or
        // dataset ID, otherwise it is rejected.
        if (StringUtils.isBlank(question) || StringUtils.isBlank(userId) ||
                (StringUtils.isBlank(sceneCode) && CollectionUtils.isEmpty(metricIdList))) {
            return "fail";
        }

        ReportSceneDTOs reportScene = null;
        String tenantVersion = kgInnerService.currentTenantVersion();
        List<String> codes = scheduleParam.getDatasetIdList();
        if (!CollectionUtils.isEmpty(codes)) {
            // Takes one dataset document whose code is any of the given dataset IDs and whose
            // version matches the current tenant version; if several match, only the first one
            // returned is used.
            reportScene = mongoTemplate.findOne(Query.query(Criteria.where("version").is(tenantVersion).and("code").in(codes)), ReportSceneDTOs.class, "agiledatainquiry_data_set");
        }

        if (Objects.isNull(reportScene)) {
            // The fallback looks up only one code: with metrics [m1] and datasets [d1] the merged
            // list is [m1, d1] and m1 is sent; with both lists empty and sceneCode S1, S1 is sent.
            List<String> sceneCodes = CollectionUtils.isEmpty(metricIdList) ? Collections.singletonList(sceneCode) : metricIdList;
            Map<String, Object> params = new HashMap<>();
            params.put("code", sceneCodes.get(0));
            Object queryData = kgService.doForwardToKg("/restful/service/knowledgegraph/scene/querySceneMaps", HttpMethod.POST, params);
            if (ObjectUtils.isEmpty(queryData)) {
                return "fail";
            }

            // The forwarded reply is serialised and parsed again to convert the untyped response
            // into ReportSceneDTOs.
            reportScene = JSON.parseObject(JSON.toJSONString(queryData), ReportSceneDTOs.class);
            if (reportScene == null) {
                return "fail";
            }
        }

        // The tenant name comes from the request context profile, not from the rule, and without
        // it the rule is not created.
        Map<String, Object> profile = DWServiceContext.getContext().getProfile();
        Object tenantName = profile.get("tenantName");
        if (Objects.isNull(tenantName)) {
            return "fail";
        }

        HttpMethod method = HttpMethod.POST;
        // appCode and actionId are copied from the resolved scene onto the rule before it is sent,
        // so the scheduler receives them.
        String appCode = reportScene.getAppCode();
        config.setAppCode(appCode);
        config.setActionId(reportScene.getActionId());
        scheduleParam.setTenantId(tenantId);
        scheduleParam.setTenantName(tenantName.toString());

        //编辑获取方案解读细节
        if (ObjectUtils.isEmpty(scheduleParam.getSolutionStep()) && StringUtils.isNotBlank(config.getRuleId())) {
            // On an edit that carries no solutionStep, the stored one is copied over so that the
            // PUT and the later scheduleParam overwrite do not drop it.
            Query query = Query.query(Criteria.where("ruleId").is(config.getRuleId()));
            DataSubscriptionRule dataSubscriptionRule = mongoTemplateUser.findOne(query, DataSubscriptionRule.class);
            if (!ObjectUtils.isEmpty(dataSubscriptionRule) && !ObjectUtils.isEmpty(dataSubscriptionRule.getScheduleParam())) {
                scheduleParam.setSolutionStep(dataSubscriptionRule.getScheduleParam().getSolutionStep());
            }
        }

        String res = "fail";
        if (StringUtils.isBlank(config.getRuleId())) {
            // A blank ruleId means a new rule: it gets a generated ID with the agileSubscribe_
            // prefix and dashes removed, and is wrapped as a single-item ruleList for POST, while
            // an existing rule is sent on its own with PUT.
            config.setRuleId("agileSubscribe_" + UUID.randomUUID().toString().replace("-", ""));
            DataSubscriptionConfig dataSubscriptionConfig = DataSubscriptionConfig.builder().tenantId(config.getTenantId()).ruleList(Collections.singletonList(config)).build();
            res = dataSubscriptionUtils.postDataSubscription(dataSubscriptionConfig, SCHEDULE_URL, method);
        } else {
            method = HttpMethod.PUT;
            res = dataSubscriptionUtils.postDataSubscription(config, SCHEDULE_URL, method);
        }

        if (Objects.equals("fail", res)) {
            return "fail";
        }

        // A POST saves the whole rule document, but a PUT writes only triggers, enableStatus and
        // scheduleParam, so other stored fields, including appCode and actionId, keep their
        // earlier values.
        if (Objects.equals(HttpMethod.POST.toString(), method.toString())) {
            mongoTemplateUser.save(config);
        } else {
            Query query = Query.query(Criteria.where("ruleId").is(config.getRuleId()));
            Update update = new Update();
            update.set("triggers", config.getTriggers());
            update.set("enableStatus", config.getEnableStatus());
            update.set("scheduleParam", config.getScheduleParam());
            mongoTemplateUser.updateMulti(query, update, DataSubscriptionRule.class);
        }

        return "success";
    }

    @Override
    public List<DataSubscriptionRule> postQueryDataSubscriptionConfig(String tenantId, String userId, String question, String sceneCode) {
        // Passing an empty metric list means the metric filter is skipped.
        return postQueryDataSubscriptionConfig(tenantId, userId, question, sceneCode, Collections.emptyList());
    }

    @Override
    public List<DataSubscriptionRule> postQueryDataSubscriptionConfig(String tenantId, String userId, String question, String sceneCode, List<String> metricIdList) {

        // Matches only enabled rules (enableStatus Y) of this tenant and user whose
        // scheduleParam.asaCode is null, missing or empty, which keeps asaCode-bound rules out of
        // this overload.
        Query query = Query.query(Criteria.where("tenantId").is(tenantId).and("scheduleParam.userId").is(userId).and("enableStatus").is("Y").orOperator(Criteria.where("scheduleParam.asaCode").is(null), Criteria.where("scheduleParam.asaCode").is("")));
        if(StringUtils.isNotEmpty(question)){
            query.addCriteria(Criteria.where("scheduleParam.question").is(question));
        }
        if(StringUtils.isNotEmpty(sceneCode)){
            query.addCriteria(Criteria.where("scheduleParam.sceneCode").is(sceneCode));
        }
        if (!CollectionUtils.isEmpty(metricIdList)) {
            // all plus size requires the stored list to hold exactly these IDs in any order: with
            // [a, b] the stored [b, a] matches, but [a, b, c] and [a] do not.
            query.addCriteria(Criteria.where("scheduleParam.metricIdList").all(metricIdList).size(metricIdList.size()));
        }

        return mongoTemplateUser.find(query, DataSubscriptionRule.class);

    }

    @Override
    public List<DataSubscriptionRule> postQueryDataSubscriptionConfig(String tenantId, String userId, String question, String sceneCode, List<String> metricIdList, String asaCode) {

        // Unlike the overload above, asaCode must equal the given value exactly; a null argument
        // matches rules whose asaCode is null or missing but not those with an empty string.
        Query query = Query.query(Criteria.where("tenantId").is(tenantId).and("scheduleParam.userId").is(userId).and("enableStatus").is("Y").and("scheduleParam.asaCode").is(asaCode));
        if(StringUtils.isNotEmpty(question)){
            query.addCriteria(Criteria.where("scheduleParam.question").is(question));
        }
        if(StringUtils.isNotEmpty(sceneCode)){
            query.addCriteria(Criteria.where("scheduleParam.sceneCode").is(sceneCode));
        }
        if (!CollectionUtils.isEmpty(metricIdList)) {
            query.addCriteria(Criteria.where("scheduleParam.metricIdList").all(metricIdList).size(metricIdList.size()));
        }

        return mongoTemplateUser.find(query, DataSubscriptionRule.class);

    }

    @Override
    public List<DataSubscriptionRule> postQueryDataSubscriptionConfig(String tenantId, String userId, String question, String sceneCode, List<String> metricIdList, List<String> datasetIdList, String asaCode) {

        // Same filters as the asaCode overload, with an extra exact-set match on datasetIdList
        // when one is given.
        Query query = Query.query(Criteria.where("tenantId").is(tenantId).and("scheduleParam.userId").is(userId).and("enableStatus").is("Y").and("scheduleParam.asaCode").is(asaCode));
        if(StringUtils.isNotEmpty(question)){
            query.addCriteria(Criteria.where("scheduleParam.question").is(question));
        }
        if(StringUtils.isNotEmpty(sceneCode)){
            query.addCriteria(Criteria.where("scheduleParam.sceneCode").is(sceneCode));
        }
        if (!CollectionUtils.isEmpty(metricIdList)) {
            query.addCriteria(Criteria.where("scheduleParam.metricIdList").all(metricIdList).size(metricIdList.size()));
        }
        if (!CollectionUtils.isEmpty(datasetIdList)) {
            query.addCriteria(Criteria.where("scheduleParam.datasetIdList").all(datasetIdList).size(datasetIdList.size()));
        }

        return mongoTemplateUser.find(query, DataSubscriptionRule.class);

    }

    @Override
    public Object postRemoveDataSubscriptionConfig(String tenantId, String userId, String sceneCode, String question) {
        return postRemoveDataSubscriptionConfig(tenantId, userId, sceneCode, Collections.emptyList(), question);
    }

    @Override
    public Object postRemoveDataSubscriptionConfig(String tenantId, String userId, String sceneCode, List<String> metricIdList, String question) {
        // Through this overload only rules without an asaCode are candidates for removal.
        List<DataSubscriptionRule> dataSubscriptionRules = postQueryDataSubscriptionConfig(tenantId, userId, question, sceneCode, metricIdList);
        if (!CollectionUtils.isEmpty(dataSubscriptionRules)) {
            // 非内置订阅才可删
            List<DataSubscriptionRule> unDeletableRules = dataSubscriptionRules.stream()
                    .filter(rule -> Objects.nonNull(rule.getScheduleParam()) && Objects.equals(Boolean.FALSE, rule.getScheduleParam().getUndeletable()))
                    .collect(Collectors.toList());
            List<String> distinctRuleIds = this.getRuleId(unDeletableRules);
            // When nothing matched, or every match is protected, the call reports "fail" without
            // reaching the scheduler.
            if (CollectionUtils.isEmpty(distinctRuleIds)) {
                return "fail";
            }

            // All IDs go in one DELETE as a comma-joined string, for example [r1, r2] becomes
            // r1,r2.
            DataSubscriptionConfigDTO dataSubscriptionConfig = DataSubscriptionConfigDTO.builder()
                    .tenantId(tenantId)
                    .ruleId(String.join(",", distinctRuleIds))
                    .build();
            String res = dataSubscriptionUtils.postDataSubscription(dataSubscriptionConfig, "/restful/standard/AgileDataEngine/schedule", HttpMethod.DELETE);
            if (Objects.equals("success", res)) {
                // Local documents are removed only after the scheduler reports success, so a
                // failed DELETE leaves them in place.
                mongoTemplateUser.remove(Query.query(Criteria.where("ruleId").in(distinctRuleIds)), DataSubscriptionRule.class);
                return "success";
            }
        }

        return "fail";
    }

    @Override
    public Object postRemoveDataSubscriptionConfig(String tenantId, String userId, String sceneCode, List<String> metricIdList, String question, String asaCode) {
        // Same removal flow as above, but the candidate rules are limited to the given asaCode.
        List<DataSubscriptionRule> dataSubscriptionRules = postQueryDataSubscriptionConfig(tenantId, userId, question, sceneCode, metricIdList, asaCode);
        if (!CollectionUtils.isEmpty(dataSubscriptionRules)) {
            // 非内置订阅才可删
            List<DataSubscriptionRule> unDeletableRules = dataSubscriptionRules.stream()
                    .filter(rule -> Objects.nonNull(rule.getScheduleParam()) && Objects.equals(Boolean.FALSE, rule.getScheduleParam().getUndeletable()))
                    .collect(Collectors.toList());
            List<String> distinctRuleIds = this.getRuleId(unDeletableRules);
            if (CollectionUtils.isEmpty(distinctRuleIds)) {
                return "fail";
            }

            DataSubscriptionConfigDTO dataSubscriptionConfig = DataSubscriptionConfigDTO.builder()
                    .tenantId(tenantId)
                    .ruleId(String.join(",", distinctRuleIds))
                    .build();
            String res = dataSubscriptionUtils.postDataSubscription(dataSubscriptionConfig, "/restful/standard/AgileDataEngine/schedule", HttpMethod.DELETE);
            if (Objects.equals("success", res)) {
                mongoTemplateUser.remove(Query.query(Criteria.where("ruleId").in(distinctRuleIds)), DataSubscriptionRule.class);
                return "success";
            }
        }

        return "fail";
    }

    @Override
    public Object postRemoveDataSubscriptionConfig(String tenantId, String userId, String sceneCode, List<String> metricIdList, List<String> datasetIdList, String question, String asaCode) {
        // Same removal flow, with candidates also matched on the exact dataset ID set.
        List<DataSubscriptionRule> dataSubscriptionRules = postQueryDataSubscriptionConfig(tenantId, userId, question, sceneCode, metricIdList,datasetIdList, asaCode);
        if (!CollectionUtils.isEmpty(dataSubscriptionRules)) {
            // 非内置订阅才可删
            List<DataSubscriptionRule> unDeletableRules = dataSubscriptionRules.stream()
                    .filter(rule -> Objects.nonNull(rule.getScheduleParam()) && Objects.equals(Boolean.FALSE, rule.getScheduleParam().getUndeletable()))
                    .collect(Collectors.toList());
            List<String> distinctRuleIds = this.getRuleId(unDeletableRules);
            if (CollectionUtils.isEmpty(distinctRuleIds)) {
                return "fail";
            }

            DataSubscriptionConfigDTO dataSubscriptionConfig = DataSubscriptionConfigDTO.builder()
                    .tenantId(tenantId)
                    .ruleId(String.join(",", distinctRuleIds))
                    .build();
            String res = dataSubscriptionUtils.postDataSubscription(dataSubscriptionConfig, "/restful/standard/AgileDataEngine/schedule", HttpMethod.DELETE);
            if (Objects.equals("success", res)) {
                mongoTemplateUser.remove(Query.query(Criteria.where("ruleId").in(distinctRuleIds)), DataSubscriptionRule.class);
                return "success";
            }
        }

        return "fail";
    }

    @Override
    public Object postRemoveDataSubscriptionConfig(String tenantId, List<String> ruleIds) {
        // Removes exactly the given IDs, with no user or undeletable filtering; an empty or null
        // list is rejected up front.
        if (CollectionUtils.isEmpty(ruleIds)) {
            return "fail";
        }
        DataSubscriptionConfigDTO dataSubscriptionConfig = DataSubscriptionConfigDTO.builder()
                .tenantId(tenantId)
                .ruleId(String.join(",", ruleIds))
                .build();
        String res = dataSubscriptionUtils.postDataSubscription(dataSubscriptionConfig, "/restful/standard/AgileDataEngine/schedule", HttpMethod.DELETE);
        if (Objects.equals("success", res)) {
            // The local removal also waits for a "success" reply from the scheduler.
            mongoTemplateUser.remove(Query.query(Criteria.where("ruleId").in(ruleIds)), DataSubscriptionRule.class);
            return "success";
        }
        return "fail";
    }

    @Override
    public Object getSingleDataSubscriptionConfig(String ruleId) throws Exception {
        Query query = Query.query(Criteria.where("ruleId").is(ruleId));
        // Returns null when no rule has this ruleId.
        return mongoTemplateUser.findOne(query,DataSubscriptionRule.class);
    }

    /**
     * Unlike the query overloads, this one has no enableStatus filter, so it returns enabled and
     * disabled rules alike; each blank argument other than tenantId widens the match.
     */
    public List<DataSubscriptionRule> postQueryExpireDataSubscriptionConfig(String tenantId, String userId, String question, String appCode) {
        Query query = new Query(Criteria.where("tenantId").is(tenantId));
        if(StringUtils.isNotEmpty(appCode)){
            query.addCriteria(Criteria.where("appCode").is(appCode));
        }
        if(StringUtils.isNotEmpty(userId)){
            query.addCriteria(Criteria.where("scheduleParam.userId").is(userId));
        }
        if(StringUtils.isNotEmpty(question)){
            query.addCriteria(Criteria.where("scheduleParam.question").is(question));
        }
        return mongoTemplateUser.find(query, DataSubscriptionRule.class);
    }

    @Override
    public void postAppRenewDataSubscription(List<DataSubscriptionRule> config) {
        if (CollectionUtils.isEmpty(config)) {
            return;
        }
        // Duplicate ruleIds are collapsed for the local update, while the full list is posted to
        // the scheduler unchanged.
        List<String> distinctRuleIds = this.getRuleId(config);

        String res = dataSubscriptionUtils.postDataSubscription(config, "/restful/standard/AgileDataEngine/schedule", HttpMethod.POST);
        if (Objects.equals("success", res)) {
            // Rules are re-enabled locally only when the scheduler accepts the POST.
            mongoTemplateUser.updateMulti(Query.query(Criteria.where("ruleId").in(distinctRuleIds)), new Update().set("enableStatus", "Y"), DataSubscriptionRule.class);
        }
    }

    @Override
    public void postRemoveDataSubscription(List<DataSubscriptionRule> config, String type) {
        if (CollectionUtils.isEmpty(config)) {
            return;
        }
        List<String> distinctRuleIds = this.getRuleId(config);

        // The type "delete" removes the documents locally and never calls the scheduler; any other
        // type unschedules them remotely and keeps the documents with enableStatus N, so
        // postAppRenewDataSubscription can later re-enable them.
        if (Objects.equals(type, "delete")) {
            mongoTemplateUser.remove(Query.query(Criteria.where("ruleId").in(distinctRuleIds)), DataSubscriptionRule.class);
        } else {
            DataSubscriptionConfigDTO dataSubscriptionConfig = DataSubscriptionConfigDTO.builder()
                    .tenantId(config.get(0).getTenantId())
                    .ruleId(String.join(",", distinctRuleIds))
                    .build();
            String res = dataSubscriptionUtils.postDataSubscription(dataSubscriptionConfig, "/restful/standard/AgileDataEngine/schedule", HttpMethod.DELETE);
            if (Objects.equals("success", res)) {
                mongoTemplateUser.updateMulti(Query.query(Criteria.where("ruleId").in(distinctRuleIds)), new Update().set("enableStatus", "N"), DataSubscriptionRule.class);
            }
        }
    }

    private List<String> getRuleId(List<DataSubscriptionRule> config) {
        // distinct keeps the first occurrence of each ID in its original order.
        return config.stream().map(DataSubscriptionRule::getRuleId).distinct().collect(Collectors.toList());
    }

    @Override
    public Object postSegmentDataSubscription(List<String> ruleIds) {

        // With a null or empty ruleIds list the query has no criteria and re-schedules every rule
        // in the tenant collection.
        Query query = new Query();
        if (!CollectionUtils.isEmpty(ruleIds)) {
            query.addCriteria(Criteria.where("ruleId").in(ruleIds));
        }
        List<DataSubscriptionRule> dataSubscriptionRules = mongoTemplateUser.find(query, DataSubscriptionRule.class);

        int count = 0;
        Map<String, Object> result = new HashMap<>();
        if (CollectionUtils.isEmpty(dataSubscriptionRules)) {
            result.put("count", count);
            return result;
        }

        List<String> subscriptionConfigDTOList = new ArrayList<>();
        // count is the number of rules found, not the number re-scheduled successfully; failures
        // are listed under errorRuleIds.
        count = dataSubscriptionRules.size();
        for (DataSubscriptionRule config : dataSubscriptionRules) {
            Boolean handleResult = this.handleDataSubscription(config);
            if (!handleResult) {
                subscriptionConfigDTOList.add(config.getRuleId());
            }
        }

        result.put("count", count);
        result.put("errorRuleIds", subscriptionConfigDTOList);

        return result;
    }

    private Boolean handleDataSubscription(DataSubscriptionRule config) {
        // Each rule sets a profile holding only its tenantId in DWServiceContext before the
        // scheduler calls; nothing restores the earlier profile, so after the loop the context
        // keeps the last rule's tenant.
        Map<String, Object> profile = new HashMap<>();
        profile.put("tenantId", config.getTenantId());
        DWServiceContext.getContext().setProfile(profile);

        DataSubscriptionConfigDTO delDataSubscriptionConfig = DataSubscriptionConfigDTO.builder()
                .tenantId(config.getTenantId())
                .ruleId(config.getRuleId())
                .build();
        // The rule is first removed from the scheduler and then sent again with PUT; only an
        // explicit "fail" stops the sequence, so any other reply still proceeds to the re-add.
        String delResult = dataSubscriptionUtils.postDataSubscription(delDataSubscriptionConfig, scdispatcherUrl, HttpMethod.DELETE);
        if (Objects.equals("fail", delResult)) {
            return false;
        }

        String addResult = dataSubscriptionUtils.postDataSubscription(config, SCHEDULE_URL, HttpMethod.PUT);
        // The rule counts as handled only when the PUT returns "success".
        return Objects.equals("success", addResult);
    }

    @Override
    public Object postUpdateSubscriptionByConfig(QuerySubscriptionDTO config) {
        // A missing ruleId or solutionStep, or an unknown rule, is treated as nothing to do and
        // still reports "success".
        if (StringUtils.isEmpty(config.getRuleId()) || ObjectUtils.isEmpty(config.getSolutionStep())) {
            return "success";
        }
        Query query = Query.query(Criteria.where("ruleId").is(config.getRuleId()));
        DataSubscriptionRule dataSubscriptionRule = mongoTemplateUser.findOne(query, DataSubscriptionRule.class);
        if (Objects.isNull(dataSubscriptionRule)) {
            return "success";
        }
        //修改定时的编排详情
        dataSubscriptionRule.getScheduleParam().setSolutionStep(config.getSolutionStep());
        // The incoming DTO, not the stored rule, is sent to the scheduler, and the local
        // scheduleParam is written whatever that call returns.
        dataSubscriptionUtils.postDataSubscription(config,SCHEDULE_URL, HttpMethod.PUT);
        Update update = new Update();
        // Only scheduleParam is replaced, with the stored value plus the new solutionStep, so
        // other scheduleParam fields keep their stored values.
        update.set("scheduleParam", dataSubscriptionRule.getScheduleParam());
        mongoTemplateUser.updateMulti(query, update, DataSubscriptionRule.class);
        return "success";
    }
}
