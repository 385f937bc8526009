/*
 * Stores an API-category monitor rule twice: once as a graph node created by a Cypher CREATE run
 * through kgHelpService, and once as a MonitorRuleProductConfig document saved through the system
 * MongoTemplate. The system part's params are split by type: "Preset" params become dynamic
 * date-time params and all others become static params, so each param lands in exactly one list.
 * The Cypher text and its props map are built side by side. Both records carry the same rule id,
 * version, plugin id (the set code) and namespace (the app code).
 */
package com.drarenor.athena.knowledgegraph.set.partParsers.monitorRule;

import com.alibaba.fastjson.JSON;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.domain.monitorRule.MonitorRuleProductConfig;
import com.drarenor.athena.domain.monitorRule.tenant.DynamicParamsDO;
import com.drarenor.athena.domain.monitorRule.tenant.RuleDO;
import com.drarenor.athena.domain.monitorRule.tenant.StaticParamsDO;
import com.drarenor.athena.knowledgegraph.clients.CacService;
import com.drarenor.athena.knowledgegraph.domain.MonitorRule;
import com.drarenor.athena.knowledgegraph.rule.model.MonitorRuleCategoryEnum;
import com.drarenor.athena.knowledgegraph.service.KgInnerService;
import com.drarenor.athena.knowledgegraph.service.inner.KgHelpService;
import com.drarenor.athena.repository.neo4j.MonitorRuleRepository;
import com.drarenor.athena.set.Sets;
import com.drarenor.athena.set.part.Part;
import com.drarenor.athena.set.part.Processor;
import com.drarenor.athena.set.part.SystemPart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ApiMonitorRulePartParser implements IMonitorRulePartParser {

    @Autowired
    KgHelpService kgHelpService;

    @Autowired
    MonitorRuleRepository monitorRuleRepository;

    @Autowired
    KgInnerService kgInnerService;

    @Autowired
    CacService cacService;

    @Autowired
    @Qualifier("knowledgegraphSystem")
    private MongoTemplate mongoTemplateSystem;

    @Override
    public boolean accept(Part part) {
        // The match ignores case, and a null detect type gives false.
        return StringUtils.equalsIgnoreCase(MonitorRuleCategoryEnum.API.toString(), part.getDetectType());
    }

    @Override
    public void parse(MonitorRule monitorRule, Sets sets) throws DWBusinessException {
        saveMonitorRule(sets, monitorRule);
    }

    private void saveMonitorRule(Sets sets, MonitorRule monitorRule) {
        SystemPart sPart = sets.getS().getPart();
        // A null id gives a null code in both the node and the Mongo config.
        String ruleId = monitorRule.getId() == null ? null : monitorRule.getId().toString();

        String ruleName = monitorRule.getName();
        String tenantVersion = monitorRule.getVersion();
        // The params list must be non-null because the loop in getDynamicParams iterates it
        // directly.
        List<DynamicParamsDO> dynamicParams = getDynamicParams(sPart.getParams());
        String jsonString;
        jsonString = "CREATE (m:MonitorRule{actionType:'serviceComposer',code:$code,autoRun:true,pluginId:$pluginId,name:$name,";

        if (!CollectionUtils.isEmpty(dynamicParams)) {
            jsonString += "dynamicParams:$dynamicParams,";
        }

        // type and category are literals in the query, and the remaining properties come from
        // props.
        jsonString += "actionCommonId:$actionCommonId,monitorActionId:$monitorActionId,standardPollingRule:$standardPollingRule,type:'CUSTOM',category:'API',version:$version,athena_namespace:$athena_namespace})";

        Map<String, Object> props = new HashMap<>();
        props.put("code", ruleId);
        props.put("pluginId", sets.getCode());
        props.put("name", ruleName);
        if (!CollectionUtils.isEmpty(dynamicParams)) {
            // The list is stored as a single JSON string rather than as nested values.
            props.put("dynamicParams", JSON.toJSONString(dynamicParams));
        }
        // For example, set code "abc" gives "ServiceComposerBySet_abc".
        props.put("actionCommonId", "ServiceComposerBySet_" + sets.getCode());
        props.put("monitorActionId", sPart.getActionId());
        props.put("standardPollingRule", JSON.toJSONString(sPart.getStandard_polling_rule()));
        props.put("version", tenantVersion);
        props.put("athena_namespace", sets.getAppCode());
        props.put("tenantId","SYSTEM");
        // CREATE always adds a new node and never matches an existing one.
        kgHelpService.executeCyhper(jsonString, props);

        MonitorRuleProductConfig monitorRuleProductConfig = new MonitorRuleProductConfig();
        monitorRuleProductConfig.setMonitorRuleId(ruleId);
        monitorRuleProductConfig.setProductName(monitorRule.getProductName());
        monitorRuleProductConfig.setVersion(tenantVersion);
        monitorRuleProductConfig.setPluginId(sets.getCode());
        monitorRuleProductConfig.setIsPollingIds(Boolean.FALSE);
        // These are the non-Preset params, the complement of the dynamic list built earlier.
        monitorRuleProductConfig.setStaticParams(getStaticParams(sPart.getParams()));
        monitorRuleProductConfig.setAthena_namespace(sets.getAppCode());
        monitorRuleProductConfig.setTenantId("SYSTEM");

        mongoTemplateSystem.save(monitorRuleProductConfig);
    }

    /**
     * Copies the name, value and type of each non-Preset param, in order, targeting
     * MONITOR_ACTION. An empty input gives an empty list.
     */
    private List<StaticParamsDO> getStaticParams(List<Processor> params) {
        List<StaticParamsDO> staticParams = new ArrayList<>();
        for (Processor param : params) {
            // The comparison is case-sensitive, so a param typed "preset" is treated as static.
            if (Objects.equals("Preset", param.getType())) {
                continue;
            }

            StaticParamsDO staticParam = new StaticParamsDO();
            staticParam.setParam_name(param.getName());
            staticParam.setParam_value(param.getValue());
            staticParam.setParam_target("MONITOR_ACTION");
            staticParam.setParam_type(param.getType());
            staticParams.add(staticParam);
        }
        return staticParams;
    }

    private List<DynamicParamsDO> getDynamicParams(List<Processor> params) {

        // Preset params become dynamic date-time params
        List<DynamicParamsDO> dynamicParams = new ArrayList<>();
        for (Processor param : params) {
            if (!Objects.equals("Preset", param.getType())) {
                continue;
            }
            RuleDO rule = new RuleDO();
            rule.setAdd_day("");
            rule.setDay("");
            rule.setPeriod("DAY");
            rule.setRange("0");
            // A value of "startTime" in any case gives START. Any other value, such as "endTime"
            // or null, gives END.
            rule.setTime_type("startTime".equalsIgnoreCase(param.getValue()) ? "START" : "END");

            DynamicParamsDO dynamicParam = new DynamicParamsDO();
            dynamicParam.setParam_name(param.getName());
            dynamicParam.setRule(rule);
            dynamicParam.setParam_target("MONITOR_ACTION");
            dynamicParam.setParam_type("DATE_TIME");
            dynamicParams.add(dynamicParam);
        }
        return dynamicParams;
    }
}
