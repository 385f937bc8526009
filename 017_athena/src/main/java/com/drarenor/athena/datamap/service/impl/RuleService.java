/*
 * Serves activity rules from two MongoDB collections, a shared "rules" collection and a per-tenant
 * "tenantRules" collection, and writes to both. postQuery, cached per tenant and language,
 * delegates to postCommonQuery. That method resolves the tenant version and reads shared rules,
 * which filterIndividual narrows by sourceLevel. It then reads tenant rules, drops shared
 * "required" rules already present on the tenant side, and sorts the merged list by sequence.
 * Several write methods stamp tenant data and then call genericService.delMatch with a
 * "knowledgegraph:preset" pattern, the namespace postQuery caches under. disabledDomainIds
 * separately finds domain ids removed in every tenant app tied to an activity.
 */
package com.drarenor.athena.datamap.service.impl;

import com.alibaba.fastjson.JSON;
import com.drarenor.app.container.exceptions.DWArgumentException;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.athena.datamap.service.IRuleService;
import com.drarenor.athena.domain.core.app.ApplicationRelation;
import com.drarenor.athena.kg.dto.ApplicationRelationQueryDTO;
import com.drarenor.athena.kmservice.aspect.MyExceptionHandler;
import com.drarenor.athena.kmservice.cache.old.Cache;
import com.drarenor.athena.kmservice.locale.Lang;
import com.drarenor.athena.kmservice.utils.I18nUtils;
import com.drarenor.athena.kmservice.utils.ServiceUtils;
import com.drarenor.athena.preset.AppDiff;
import com.drarenor.athena.preset.PresetDomainEnum;
import com.drarenor.athena.preset.PresetFeatureEnum;
import com.drarenor.athena.preset.Rule;
import com.drarenor.athena.preset.dto.PresetDTO;
import com.drarenor.athena.preset.dto.RuleDTO;

import io.seata.common.util.CollectionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
import org.springframework.util.ObjectUtils;

@Lang
@Service
@MyExceptionHandler
public class RuleService implements IRuleService {
    private static final Logger log = LoggerFactory.getLogger(RuleService.class);
    /**
     * Shared rule collection: postCommonQuery reads it, and put, delete and postBatchSave write
     * it.
     */
    protected static final String RULE_COLNAME = "rules";
    /**
     * Tenant-scoped rule collection: postCommonQuery reads it filtered by the caller's tenantId,
     * and postSave, postBatchSaveTanentRule and postRemoveByPluginId write it.
     */
    protected static final String TENANT_RULE_COLNAME = "tenantRules";
    @Autowired
    DatamapAppService datamapAppService;
    @Autowired
    @Qualifier("presetMongoTemplate")
    MongoTemplate mongoTemplate;
    @Autowired
    GenericService genericService;
    @Autowired
    PresetService presetService;
    @Autowired
    DataMapTenantService dataMapTenantService;
    @Autowired
    PresetCollectionService presetCollectionService;

    /**
     * 查询应用下disable的活动
     * @param domain
     * @param activityId
     * @return
     */
    public List disabledDomainIds(String domain, String activityId) throws Exception{
        // Returned unchanged, so empty, when there are no tenant apps, no relations, or no common
        // app codes.
        List ids = new ArrayList<>();
        List<String> apps = dataMapTenantService.getAppCodes();
        ApplicationRelationQueryDTO queryDTO = ApplicationRelationQueryDTO.builder().type("activity").codes(Collections.singletonList(activityId)).build();
        List<ApplicationRelation> applicationRelations = datamapAppService.postApplicationByTypeAndCodeList(queryDTO);
        if (!CollectionUtils.isEmpty(apps) && !CollectionUtils.isEmpty(applicationRelations)){
            List<String> apps2 = applicationRelations.stream().map(ApplicationRelation::getAppCode).collect(Collectors.toList());
            // retainAll narrows apps in place to codes also related to the activity; tenant apps
            // [A,B,C] and related [B,C,D] leave [B,C].
            apps.retainAll(apps2);
            if (!apps.isEmpty()){
                // Only diffs in "remove" mode for the given domain and the intersected apps are
                // read.
                Query query = Query.query(Criteria.where("application").in(apps).and("domain").is(domain).and("mode").is("remove"));
                List<AppDiff> appDiffs = mongoTemplate.find(query, AppDiff.class);
                if (!appDiffs.isEmpty()){
                    // Groups the removing application codes by domainId so each domain can be
                    // checked against the whole app set.
                    Map<Object , List> domainMap = new HashMap<>();
                    for (AppDiff diff : appDiffs){
                        List appCodes = domainMap.get(diff.getDomainId());
                        if (null == appCodes){
                            appCodes = new ArrayList<>();
                            domainMap.put(diff.getDomainId(),appCodes);
                        }
                        appCodes.add(diff.getApplication());
                    }
                    List domainIds  = new ArrayList<>();
                    domainMap.forEach((k,v) -> {
                        // A domain id counts as disabled only if every intersected app removed it:
                        // with apps [B,C], a domain removed by B and C is kept, one removed only
                        // by B is dropped.
                        if (v.containsAll(apps)){
                            domainIds.add(k);
                        }
                    });
                    return domainIds;
                }
            }
            return ids;
        }
        return ids;
    }

    /**
     * Cached for 86400 seconds under a key built from activityId and count, separated by tenant
     * and language; delMatch calls on this namespace force a reload.
     */
    @Override
    @Cache(namespace = "knowledgegraph:preset", key = "postQuery2$0$1", language = true, tenant = true, ttlSecs = 86400L)
    public Object postQuery(String activityId, int count) throws Exception {
        // An empty feature map makes supplementResult add nothing, so each rule carries only key,
        // name, pluginId and content.
        return postCommonQuery(activityId, count, new HashMap<>());
    }

    @Override
    @Cache(namespace = "knowledgegraph:preset", key = "postQuery3$0$1$2", language = true, tenant = true, ttlSecs = 86400L)
    public Object postQuery(String activityId, int count, Map<PresetFeatureEnum, Object> features) throws Exception {
        return postCommonQuery(activityId, count, features);
    }

    public Object postCommonQuery(String activityId, int count, Map<PresetFeatureEnum, Object> features) throws Exception {
        if (StringUtils.isEmpty(activityId)) throw new DWArgumentException("activityId", I18nUtils.getValue("preset.activityIdEmpty"));
        String tenantId = ServiceUtils.getTenantId();
        String tenantVersion = dataMapTenantService.getTenantVersion(tenantId);
        Map<String, Object> con = new HashMap<>();
        con.put("domain", PresetDomainEnum.ACTIVITY.toString());
        // Only the part before the first hyphen is used as the activity id, so "act1-copy" becomes
        // "act1" for every later lookup.
        if (activityId.contains("-")) {
            activityId = activityId.substring(0, activityId.indexOf("-"));
        }
        con.put("domainId", activityId);
        con.put("version", tenantVersion);
        ApplicationRelation applicationRelation = datamapAppService.getApplicationByTypeAndCode("activity", activityId);
        // Passes as the tenantId condition the caller's tenant alone when the activity's relation
        // belongs to that tenant, otherwise "SYSTEM" together with null.
        if (applicationRelation != null && tenantId.equals(applicationRelation.getTenantId())) {
            con.put("tenantId", Collections.singletonList(tenantId));
        } else {
            con.put("tenantId", Arrays.asList("SYSTEM",null));
        }
        Map<String, Object>[] re = (Map<String, Object>[]) presetCollectionService.getList(RULE_COLNAME, con, count, "key", "version");
        //去除个体户规则
        re = filterIndividual(re);
        // The tenant-level read always uses the caller's tenant, whichever branch chose the
        // shared-rule condition.
        Map<String, Object> tenantCondition = new HashMap<>();
        tenantCondition.put("domain", PresetDomainEnum.ACTIVITY.toString());
        tenantCondition.put("domainId", activityId);
        tenantCondition.put("version", tenantVersion);
        tenantCondition.put("tenantId", tenantId);
        Map<String, Object>[] tenantLevelResult = (Map<String, Object>[]) presetCollectionService.getList(TENANT_RULE_COLNAME, tenantCondition, count, "key", "version");

        List<Map<String, Object>> rules = new ArrayList<>();
        List<Map<String, Object>> systemRules = new ArrayList<>();
        List<Map<String, Object>> tenantRules = new ArrayList<>();
        //去重key
        ArrayList<String> duplicateRemovalKey = new ArrayList<>();

        if (tenantLevelResult.length > 0) {
            for (Map<String, Object> r : tenantLevelResult) {
                Map<String, Object> tmp = new HashMap<>();
                tmp.put("key", r.get("key"));
                tmp.put("name", r.get("name"));
                tmp.put("pluginId", r.get("pluginId"));
                Map obj = (Map) r.get("content");
                // Records content key and schema joined by a hyphen, e.g. key "required" and
                // schema "qty" give "required-qty", for the duplicate check on shared rules.
                duplicateRemovalKey.add(obj.get("key")+"-"+obj.get("schema"));
                tmp.put("content",obj);
                this.supplementResult(features, r, tmp);
                tenantRules.add(tmp);
            }
        }

        //系统规则，必填规则与租户侧规则重复时跳过
        if (re.length > 0) {
            for (Map<String, Object> r : re) {
                Map obj = (Map) r.get("content");
                //去重规则
                if (!"required".equalsIgnoreCase(String.valueOf(obj.get("key"))) ||
                        !duplicateRemovalKey.contains(obj.get("key")+"-"+obj.get("schema"))){
                    Map<String, Object> tmp = new HashMap<>();
                    tmp.put("key", r.get("key"));
                    tmp.put("name", r.get("name"));
                    tmp.put("pluginId", r.get("pluginId"));
                    tmp.put("content",obj);
                    this.supplementResult(features, r, tmp);
                    systemRules.add(tmp);
                }
            }
        }
        // Shared rules go first, then tenant rules; List.sort is stable, so rules with equal
        // sequence keep that order.
        rules.addAll(systemRules);
        rules.addAll(tenantRules);
        rules.sort((r1, r2) -> {
            // Sequence is read from the built result map, which has it only when an include
            // feature copies "sequence"; otherwise every rule sorts as 0 and order is unchanged.
            // Order is ascending.
            int intR2=ObjectUtils.isEmpty(r2.get("sequence")) ? 0 : Integer.parseInt(r2.get("sequence").toString());
            int intR1=ObjectUtils.isEmpty(r1.get("sequence")) ? 0 : Integer.parseInt(r1.get("sequence").toString());
            return intR1-intR2;
        });

        // The sorted list is returned wrapped under the single key "rules".
        Map<String, List> result = new HashMap<>();
        result.put("rules", rules);
        return result;
    }

    /**
     * 去除个体户规则
     * @param re
     * @return
     */
    private Map<String, Object>[] filterIndividual(Map<String, Object>[] re) throws IOException, DWBusinessException {

        // Set when any rule has a sourceLevel below 1000; rules without one are given 1000, which
        // mutates the fetched maps.
        boolean suspended = false;
        for (Map<String, Object> rule : re) {
            Integer sourceLevel = (Integer)rule.get("sourceLevel");
            if (null == sourceLevel) {
                rule.put("sourceLevel", 1000);
            } else if (sourceLevel < 1000) {
                suspended = true;
            }
        }

        // Ascending sourceLevel puts lower levels first, so the dedup loop below keeps the
        // lowest-level rule for each key.
        Arrays.sort(re, (o1, o2) -> {
            Integer sl1 = (Integer) (o1).get("sourceLevel");
            Integer sl2 = (Integer) (o2).get("sourceLevel");
            return sl1 - sl2;
        });

        ArrayList<Map<String, Object>> list = new ArrayList<>();
        Set<String> keys = new HashSet<>();
        for (Map<String, Object> rule : re) {
            String key = (String) rule.get("key");
            Integer sourceLevel = (Integer)rule.get("sourceLevel");
            // Keeps the first rule per key and, when any level below 1000 exists, drops every
            // level-1000 rule: levels [500 a, 1000 a, 1000 b] leave only a at 500, while [1000 a,
            // 1000 a, 1000 b] leave one a and b.
            if (keys.contains(key) || (suspended && sourceLevel == 1000)) continue;
            list.add(rule);
            keys.add(key);
        }
        re = list.toArray(new Map[0]);
        return re;
    }

    /**
     * 补充结果
     * @param features
     * @param r
     * @param tmp
     * @throws Exception
     */
    private void supplementResult(Map<PresetFeatureEnum, Object> features,Map<String,Object> r,Map<String,Object> tmp) throws Exception{
        // Each entry must be include; a null key or any other feature throws DWException
        // "P.PL.500.0005". An empty map does nothing.
        for (Map.Entry<PresetFeatureEnum, Object> entry: features.entrySet()){
            PresetFeatureEnum key =  entry.getKey();
            if(key==null){
                throw new DWException("P.PL.500.0005", "notAgreed key in features");
            }
            switch (key)
            {
                case include:
                {
                    // The include value is a list of field names copied from the raw record into
                    // the result, with null for fields the record lacks.
                    List<String> value = (List<String>) entry.getValue();
                    for (String s : value)
                    {
                        Object o = r.get(s);
                        tmp.put(s,o);
                    }
                    break;
                }
                default:
                    throw new DWException("P.PL.500.0005", "Unexpected value: " + key);
            }
        }
    }

    @Override
    public Object put(RuleDTO rule) throws Exception {
        String tenantId = ServiceUtils.getTenantId();
        String tenantVersion = dataMapTenantService.getTenantVersion(tenantId);
        String key = rule.getKey();
        if (StringUtils.isEmpty(key)) throw new DWArgumentException("key", I18nUtils.getValue("preset.keyEmpty"));
        String activityId = rule.getActivityId();
        if (StringUtils.isEmpty(activityId)) throw new DWArgumentException("activityId", I18nUtils.getValue("preset.activityIdEmpty"));
        PresetDTO preset = new PresetDTO();
        preset.setKey(key);
        preset.setDomain(PresetDomainEnum.ACTIVITY);
        preset.setDomainId(activityId);
        preset.setContent(rule.getContent());
        preset.setVersion(tenantVersion);
        preset.setName(rule.getName());
        presetService.put(RULE_COLNAME, preset);
        return null;
    }

    @Override
    public Object postSave(Rule rule) throws Exception {
        String tenantId = ServiceUtils.getTenantId();
        String tenantVersion = dataMapTenantService.getTenantVersion(tenantId);
        rule.setTenantId(tenantId);
        rule.setVersion(tenantVersion);
        mongoTemplate.save(rule, TENANT_RULE_COLNAME);
        genericService.delMatch("knowledgegraph:preset:SYSTEM:" + tenantId + "*");
        return rule;
    }

    @Override
    public Object postBatchSave(List<Rule> rules) throws Exception {
        log.info("批量保存规则，rules：{}",JSON.toJSONString(rules));
        // Rules are inserted into the shared collection as given, with no tenant or version
        // stamped, and the whole preset cache namespace is cleared.
        mongoTemplate.insert(rules, RULE_COLNAME);
        genericService.delMatch("knowledgegraph:preset*");
        return null;
    }

    /**
     * 根据插件id删除租户侧存在的规则
     * @param rule
     * @return
     */
    @Override
    public Object postRemoveByPluginId(Rule rule) throws Exception {
        // A null pluginId makes this a no-op; otherwise every tenant rule with that pluginId for
        // the caller's tenant is removed, whatever its version.
        if(null!=rule.getPluginId()){
            String tenantId = ServiceUtils.getTenantId();
            Query query = Query.query(Criteria.where("pluginId").is(rule.getPluginId()).and("tenantId").is(tenantId));
            mongoTemplate.remove(query,TENANT_RULE_COLNAME);
            genericService.delMatch("knowledgegraph:preset:SYSTEM:" + tenantId + "*");
        }
        return null;
    }

    @Override
    public Object delete(String key) throws Exception {
        String tenantId = ServiceUtils.getTenantId();
        // The tenant version is looked up before the key is checked, and deletion is scoped to
        // that version.
        String tenantVersion = dataMapTenantService.getTenantVersion(tenantId);
        if (StringUtils.isEmpty(key)) throw new DWArgumentException("key", I18nUtils.getValue("preset.keyEmpty"));
        presetService.delete(RULE_COLNAME, key, tenantVersion);
        return null;
    }

    @Override
    public Object postBatchSaveTanentRule(List<Rule> rules) throws Exception {
        log.info("批量保存规则，Tanent rules：{}",JSON.toJSONString(rules));
        String tenantId = ServiceUtils.getTenantId();
        for (Rule rule : rules) {
            // Only tenantId is stamped here; version stays as supplied, whereas postSave also sets
            // the tenant version.
            rule.setTenantId(tenantId);
        }
        mongoTemplate.insert(rules, TENANT_RULE_COLNAME);
        genericService.delMatch("knowledgegraph:preset*");
        return null;
    }


    @Override
    public Object postRomeveTanentRule(String pluginId) throws Exception {
        String tenantId = ServiceUtils.getTenantId();
        String tenantVersion = dataMapTenantService.getTenantVersion(tenantId);
        if (StringUtils.isEmpty(pluginId)) throw new DWArgumentException("pluginId", I18nUtils.getValue("preset.pluginIdEmpty"));
        // Deletion by pluginId and tenant version is delegated to presetService, and no cache
        // pattern is cleared.
        presetService.deleteTanentRule(TENANT_RULE_COLNAME, pluginId, tenantVersion);
        return null;
    }

}
