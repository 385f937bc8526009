/*
 * Applies and removes mechanism ability components for the current tenant. apply finds the
 * MechanismLogic first in the tenant store and then in the system store through getSystemLogic.
 * Before binding, it swaps variable codes in IM receivers, message placeholders, script
 * placeholders and limit personnel conditions for tenant values. It then binds the component
 * through DataMapService and replaces the tenant's apply record. For drive logic it either posts a
 * task schedule (light detection) or rebuilds the monitor rule graph node, its product config, the
 * tenant relationships and the monitor rule config. unApply undoes the same steps, and both read
 * the tenant id from AthenaUtils on every call.
 */
package com.drarenor.athena.knowledgegraph.component.applies;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.domain.MechanismApplyRecord;
import com.drarenor.athena.domain.common.BaseEntity;
import com.drarenor.athena.domain.common.HierarchicalEntity;
import com.drarenor.athena.domain.component.ComponentTypeEnum;
import com.drarenor.athena.domain.component.bo.ComponentBO;
import com.drarenor.athena.dto.TaskSchedule;
import com.drarenor.athena.kg.activity.ActivityConfig;
import com.drarenor.athena.kg.monitorRule.DynamicParam;
import com.drarenor.athena.domain.monitorRule.MonitorRule;
import com.drarenor.athena.domain.monitorRule.MonitorRuleProductConfig;
import com.drarenor.athena.kg.monitorRule.StandardPollingRule;
import com.drarenor.athena.kg.monitorRule.TriggerDTO;
import com.drarenor.athena.domain.monitorRule.tenant.DynamicParamsDO;
import com.drarenor.athena.domain.monitorRule.tenant.StaticParamsDO;
import com.drarenor.athena.knowledgegraph.component.ComponentApplyContext;
import com.drarenor.athena.knowledgegraph.component.ComponentApplyService;
import com.drarenor.athena.knowledgegraph.domain.MechanismTenantVariable;
import com.drarenor.athena.knowledgegraph.domain.VariableDefinition;
import com.drarenor.athena.knowledgegraph.enums.MechanismParameterTypeEnum;
import com.drarenor.athena.knowledgegraph.rule.AbstractMonitorRuleMechanismParameterService;
import com.drarenor.athena.knowledgegraph.rule.MonitorRuleConfigService;
import com.drarenor.athena.knowledgegraph.rule.model.parameter.MechanismParameterReqDO;
import com.drarenor.athena.knowledgegraph.service.DataMapService;
import com.drarenor.athena.knowledgegraph.service.IMechanismService;
import com.drarenor.athena.knowledgegraph.service.impl.TenantService;
import com.drarenor.athena.knowledgegraph.service.inner.DataPickService;
import com.drarenor.athena.knowledgegraph.service.inner.KgHelpService;
import com.drarenor.athena.knowledgegraph.service.model.MonitorRuleConfigDTO;
import com.drarenor.athena.knowledgegraph.utils.AthenaUtils;
import com.drarenor.athena.knowledgegraph.utils.I18nUtils;
import com.drarenor.athena.knowledgegraph.utils.JsonUtil;
import com.drarenor.athena.knowledgegraph.vo.VariableBean;
import com.drarenor.athena.mechanism.bo.ControlAbilityBO;
import com.drarenor.athena.mechanism.bo.DriveAbilityBo;
import com.drarenor.athena.mechanism.bo.LimitAbilityBo;
import com.drarenor.athena.mechanism.bo.MechanismLogic;
import com.drarenor.athena.mechanism.common.MechanismEnum;
import com.drarenor.athena.mechanism.mechanismEnum.VariableTypeEnum;
import com.drarenor.athena.mechanism.pre.MechanismPart;
import com.drarenor.athena.mechanism.pre.parts.CheckTaskByQuantityPart;
import com.drarenor.athena.mechanism.pre.parts.CheckTaskOnTimeOverPart;
import com.drarenor.athena.mechanism.pre.parts.SourceSchedulePart;
import com.drarenor.athena.mechanism.widgets.ActivityWidget;
import com.drarenor.athena.mechanism.widgets.PlanWidget;
import com.drarenor.athena.mechanism.widgets.activity.IMActivityWidget;
import com.drarenor.athena.mechanism.widgets.choose.SingleStrategyWidget;
import com.drarenor.athena.mechanism.widgets.condition.PersonnelCondition;
import com.drarenor.athena.mechanism.widgets.plan.ActivityPlanWidget;
import com.drarenor.athena.mechanism.widgets.source.ScheduleApiSourceWidget;
import com.drarenor.athena.mechanism.widgets.source.ScheduleSourceWidget;
import com.drarenor.athena.repository.neo4j.MonitorRuleRepository;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.annotation.Order;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

import static org.springframework.data.mongodb.core.query.Criteria.where;

/**
 * Spring bean ordered at 1 among ComponentApplyService implementations; it carries no per-call
 * state, only injected collaborators and one constant list.
 */
@Service
@Order(1)
public class AbilityComponentApplyService implements ComponentApplyService {

    private static final Logger log = LoggerFactory.getLogger(AbilityComponentApplyService.class);


    /**
     * System-level store: holds shared MechanismLogic records read by getSystemLogic and the
     * MonitorRuleProductConfig documents written and removed for drive components.
     */
    @Autowired
    @Qualifier("knowledgegraphSystem")
    private MongoTemplate mongoTemplateSystem;
    /**
     * Tenant-level store: holds tenant MechanismLogic overrides, MechanismApplyRecord entries and
     * MechanismTenantVariable values read when message placeholders are resolved.
     */
    @Autowired
    @Qualifier("knowledgegraphTenant")
    MongoTemplate mongoTemplateUser;
    @Autowired
    DataMapService dataMapService;
    @Autowired
    KgHelpService kgHelpService;
    @Autowired
    MonitorRuleConfigService monitorRuleConfigService;
    @Autowired
    MonitorRuleRepository monitorRuleRepository;
    @Autowired
    TenantService tenantService;
    /**
     * Lazy reference used for postSelectVariable lookups (IM receivers, script placeholders, start
     * time variables).
     */
    @Lazy
    @Autowired
    IMechanismService iMechanismService;
    /**
     * Not required, so with no such beans the list stays empty; getTriggerDTO and replaceValue
     * pick the first service whose accept matches a key.
     */
    @Autowired(required = false)
    private List<AbstractMonitorRuleMechanismParameterService> monitorRuleMechanismParameterServices = new ArrayList<>();
    /**
     * Second lazy reference of the same interface, used here for postVariableListSimple and
     * getVariable.
     */
    @Lazy
    @Autowired
    private IMechanismService mechanismService;
    /**
     * Display types of variable definitions that replaceMessageVariables may substitute into IM
     * messages; a variable with any other display type resolves to an empty string.
     */
    private static final List<String> ALLOW_REPLACE_VARIABLE_TYPES = Arrays.asList("NUMBER", "STRING", "DATE", "DATETIME");

    @Autowired
    private DataPickService dataPickService;

    @Override
    public boolean accept(ComponentBO componentBO) {
        // True only for the five mechanism types listed; every other component type is left to
        // other ComponentApplyService implementations.
        return ComponentTypeEnum.MechanismControl.equals(componentBO.getType()) || ComponentTypeEnum.MechanismDecision.equals(componentBO.getType()) || ComponentTypeEnum.MechanismAssign.equals(componentBO.getType()) || ComponentTypeEnum.MechanismDrive.equals(componentBO.getType()) || ComponentTypeEnum.MechanismLimit.equals(componentBO.getType());
    }

    @Override
    public void apply(ComponentBO componentBO, ComponentApplyContext context) throws Exception {
        log.info("开始应用机制能力startApplyMechanismCapacity: " + JSON.toJSONString(componentBO));
        // Read once and reused for every query and record in this call; the light detection path
        // reads it again from AthenaUtils.
        String tenantId = AthenaUtils.getTenantId();
        String logicCode = componentBO.getLogicCode();
        // The logic code falls back to the component code; when both are null the business
        // exception below is thrown.
        if (null == logicCode)
            logicCode = componentBO.getCode();
        if (null == logicCode)
            throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.componentCodeError"));
        // A tenant record takes precedence; a tenant record whose logic is null still falls back
        // to the system record.
        Query query = Query.query(where("code").is(logicCode).and("tenantId").is(tenantId));
        MechanismLogic logic = mongoTemplateUser.findOne(query, MechanismLogic.class);
        if (null == logic || logic.getLogic() == null) {
            logic = getSystemLogic(logicCode);
        }
        // When neither store has usable logic, apply only logs and returns, so nothing is bound
        // and no apply record is written.
        if (null == logic || logic.getLogic() == null) {
            log.error("没有找到对应的MechanismLogic：" + logicCode);
            return;
        }

        // Parameters for bindMechanismComponent; "type" starts as the component type name and is
        // overwritten by the logic's own type when that is set.
        Map<String, Object> param = new HashMap<>();
        param.put("type", componentBO.getType().name());
        param.put("pluginId", componentBO.getCode());
        param.put("mechanismCode", context.getMechanismCode());
        param.put("mechanismVersion", componentBO.getMechanismCapacity().getMechanismVersion());
        param.put("ability", logic.getLogic());
        param.put("mechanismVariables", context.getMechanismVariables());
        if (null != logic.getType()) {
            param.put("type", logic.getType());
        }
        // im通知人支持机制参数
        replaceImNoticeReceiverFromMechanismVariable(logic, tenantId);

        // May add "dataViewCode" to param; failures inside it are logged and do not stop apply.
        setDataViewCode(logic, param);

        //限制机制参数转换
        replaceVariableCodeToTenantValueForLimit(logic);
        dataMapService.bindMechanismComponent(param);
        // The old record for this tenant and ability code is removed before the new one is saved,
        // so applying again replaces the record instead of adding a second one.
        mongoTemplateUser.remove(Query.query(where("tenantId").is(tenantId).and("mechanismAbilityCode").is(componentBO.getCode())), MechanismApplyRecord.class);
        MechanismApplyRecord applyRecord = new MechanismApplyRecord();
        applyRecord.setMechanismCode(context.getMechanismCode());
        applyRecord.setMechanismAbilityCode(componentBO.getCode());
        applyRecord.setTenantId(tenantId);
        applyRecord.setUpdateTime(new Date());
        mongoTemplateUser.save(applyRecord);
        // Tenant version used to look up existing monitor rules by code and version.
        String version = tenantService.getTenantVersion(tenantId);
        // Plain concatenation of component code and tenant id, e.g. code "abc" and tenant "t1"
        // give "abct1"; unApply builds the rule id the same way.
        String pluginId = componentBO.getCode() + tenantId;
        // Only drive logic continues; for all other types apply ends after the apply record is
        // saved.
        if (ComponentTypeEnum.MechanismDrive.name().equals(logic.getType())) {
            DriveAbilityBo bo = kgHelpService.convert(logic.getLogic(), DriveAbilityBo.class);
            // Light detection only posts a task schedule when the check source is a
            // ScheduleSourceWidget; with another check source nothing more happens on this branch.
            if (bo.getNeedLightDetection() != null && bo.getNeedLightDetection()) {
                if (bo.getCheckSource() instanceof ScheduleSourceWidget) {
                    MechanismPart part = componentBO.getMechanismCapacity().getCheck();
                    ScheduleSourceWidget checkSource = bo.getCheckSource();
                    MonitorRule monitorRule = checkSource.getMonitorRule();
                    // The schedule is copied from the check source's monitor rule and then tagged
                    // with tenant, logic code and task action fields.
                    TaskSchedule taskSchedule = kgHelpService.convert(monitorRule, TaskSchedule.class);
                    taskSchedule.setTenantId(AthenaUtils.getTenantId());
                    taskSchedule.setMechanismLogicCode(logicCode);
                    taskSchedule.setType("taskDetail");
                    taskSchedule.setActionType("task");
                    taskSchedule.setActionCommonId(bo.getProjectCode());
                    // Task code and data states depend on the check part type; an empty data state
                    // code falls back to "waitting".
                    if (part instanceof CheckTaskByQuantityPart) {//检视任务达标量-否
                        CheckTaskByQuantityPart checkPart = (CheckTaskByQuantityPart) part;
                        String jobCode = checkPart.getCheckByQuantity().getJobCode();
                        taskSchedule.setTaskCode(jobCode);
                        taskSchedule.setDataStates(Lists.newArrayList(StringUtils.isEmpty(checkPart.getCheckByQuantity().getDataStateCode())?"waitting":checkPart.getCheckByQuantity().getDataStateCode()));
                    }
                    // Needs both an on-time-over check part and a schedule source part; the task
                    // code comes from the source's target.
                    if (part instanceof CheckTaskOnTimeOverPart && componentBO.getMechanismCapacity().getSource() instanceof SourceSchedulePart) {//当任务超时 监测排程任务
                        String taskCode = ((SourceSchedulePart) componentBO.getMechanismCapacity().getSource()).getTargetSource().getTarget();
                        taskSchedule.setTaskCode(taskCode);
                        taskSchedule.setDataStates(Lists.newArrayList(StringUtils.isEmpty(((CheckTaskOnTimeOverPart) part).getCheckComplete().getDataStateCode())?"waitting":((CheckTaskOnTimeOverPart) part).getCheckComplete().getDataStateCode()));
                    }
                    // 如果监测频率类型为机制参数时,需要进行后端转换下
                    MonitorMechanismParameterProcess(componentBO, taskSchedule, tenantId, bo);
                    dataMapService.postTaskSchedule(taskSchedule);
                }
            } else {
                // May rewrite the polling rule's start time inside bo before the rest of this
                // branch reads bo.
                MonitorSupportMechanismParameter(bo, tenantId);
                String monitorRuleId = pluginId;
                String actionId = bo.getActionId();
                Map<String, Object> monitorParam = new HashMap<>();
                monitorParam.put("pluginId", pluginId);
                monitorParam.put("tenantId", tenantId);
                monitorParam.put("monitorRuleId", monitorRuleId);
                monitorParam.put("actionId", actionId);
                // Product name for the rule id; it may be null, which the product config defaults
                // to "Athena" below while the monitor rule config keeps it as returned.
                String product = kgHelpService.getTenantProduct(monitorRuleId);
                // DETACH DELETE removes the MonitorRule node for this pluginId together with its
                // relationships, and the product config is removed as well; both run before the
                // lookup below, so a rule saved by an earlier apply is gone before rules are
                // counted.
                String deleteCyhper1 = "match(m:MonitorRule{pluginId:$pluginId}) detach delete m";
                Query pluginQuery = Query.query(where("pluginId").is(pluginId));
                kgHelpService.executeCyhper(deleteCyhper1, monitorParam);
                mongoTemplateSystem.remove(pluginQuery, MonitorRuleProductConfig.class);
                // 机制参数监测
                TriggerDTO triggerDTO = null;
                ScheduleApiSourceWidget scheduleSource = null;
                // triggerDTO is only resolved from a mechanism parameter when the source is a
                // schedule part whose check frequency type is the mechanism parameter value.
                if (!Objects.isNull(componentBO.getMechanismCapacity()) && componentBO.getMechanismCapacity().getSource() instanceof SourceSchedulePart){
                    MechanismPart part = componentBO.getMechanismCapacity().getSource();
                    // The cast only runs for schedule source parts; any other source part type
                    // leaves scheduleSource null.
                    SourceSchedulePart sourceSchedulePart = (SourceSchedulePart) part;
                    scheduleSource = sourceSchedulePart.getScheduleSource();
                }
                // 不为空且标准参数类型为机制参数
                if(null != scheduleSource && MechanismParameterTypeEnum.MECHANISM_PARAMETER.getValue().equals( scheduleSource.getCheckFrequencyType())){
                    triggerDTO = getTriggerDTO(tenantId, bo, scheduleSource);
                }

                // Existing rules with this code and version, narrowed by dataPickService; a new
                // rule is only built when none remain.
                List<com.drarenor.athena.knowledgegraph.domain.MonitorRule> rules = dataPickService.excludeWithSameCodeAndFilterTenant(monitorRuleRepository.findByCodeAndVersion(monitorRuleId, version));
                if (rules.size() == 0) {
                    // The rule is read from the raw logic through JSONPath, not from bo, so any
                    // start time rewrite made on bo is not carried into this copy.
                    Object ruleObj = JSONPath.eval(logic.getLogic(), "$.checkSource.monitorRule");
                    String projectCode = (String) JSONPath.eval(logic.getLogic(), "$.projectCode");
                    if (null != ruleObj) {
                        com.drarenor.athena.knowledgegraph.domain.MonitorRule rule = JSON.parseObject(JSON.toJSONString(ruleObj), com.drarenor.athena.knowledgegraph.domain.MonitorRule.class);
                        rule.setCode(monitorRuleId);
                        rule.setVersion(version);
                        rule.setActionType("task");
                        rule.setActionCommonId(projectCode);
                        rule.setPluginId(pluginId);
                        // Copies the dynamic parameter JSON string from the DTO field into the
                        // stored field.
                        rule.setDynamicParams(rule.getDynamicParamsDto());
                        if (!Objects.isNull(triggerDTO)){
                            // A triggerDTO resolved from a mechanism parameter replaces the rule's
                            // polling rule, stored as a JSON string.
                            rule.setStandardPollingRule(JSON.toJSONString(triggerDTO));
                        }
                        kgHelpService.executeCyhperSave(rule);
                        // monitorRuleActionId is only put into monitorParam when the rule has an
                        // action id, and that presence decides below whether the API action
                        // relationship is created.
                        if (null != rule.getMonitorActionId()) {
                            monitorParam.put("monitorRuleActionId", rule.getMonitorActionId());
                        }
                        MonitorRuleProductConfig monitorRuleProductConfig = new MonitorRuleProductConfig();
                        monitorRuleProductConfig.setMonitorRuleId(monitorRuleId);
                        monitorRuleProductConfig.setProductName(product == null ? "Athena" : product);
                        monitorRuleProductConfig.setVersion(version);
                        monitorRuleProductConfig.setPluginId(pluginId);
                        // Each static parameter is copied through replaceValue, which may expand
                        // one php_api task_info parameter into several entries.
                        if (null != rule.getStaticParams()) {
                            List<StaticParamsDO> staticParams = new ArrayList<>();
                            for (DynamicParam p : rule.getStaticParams()) {
                                StaticParamsDO sp = new StaticParamsDO();
                                sp.setParam_name(p.getParam_name());
                                replaceValue(tenantId, rule, p, sp, staticParams);
                            }
                            monitorRuleProductConfig.setStaticParams(staticParams);
                        }
                        if (null != rule.getDynamicParamsDto()) {
                            // Dynamic parameters are parsed from the same JSON string copied into
                            // the rule above.
                            List<DynamicParamsDO> dynamicParams = JSON.parseArray(rule.getDynamicParamsDto(), DynamicParamsDO.class);
                            monitorRuleProductConfig.setDynamicParams(dynamicParams);
                        }
                        mongoTemplateSystem.save(monitorRuleProductConfig);
                    }
                }
                // MERGE creates each tenant relationship only if it is not already there, so
                // applying again does not duplicate edges.
                String createMonitorRelation = "match(t:TenantEntity{tenantId:$tenantId}),(m:MonitorRule{code:$monitorRuleId}) merge (t)-[:USE]->(m)";
                String createActionRelation = "match(t:TenantEntity{tenantId:$tenantId}),(m:StartDataEventAction{actionId:$actionId}) merge (t)-[:ACTION]->(m)";
                String createApiActionRelation = "match(t:TenantEntity{tenantId:$tenantId}),(m:Action{actionId:$monitorRuleActionId}) merge (t)-[:ACTION]->(m)";
                kgHelpService.executeCyhper(createMonitorRelation, monitorParam);
                kgHelpService.executeCyhper(createActionRelation, monitorParam);
                if (null != monitorParam.get("monitorRuleActionId")) {
                    kgHelpService.executeCyhper(createApiActionRelation, monitorParam);
                }
                MonitorRuleConfigDTO config = new MonitorRuleConfigDTO();
                config.setConfigId(logicCode);
                config.setTenantId(tenantId);
                config.setMonitorRuleId(monitorRuleId);
                config.setProductName(product);
                // Status 1 marks the config active; unApply removes it through
                // monitorRuleConfigService.delete instead.
                config.setStatus(1);
                config.setHasMechanismOrCustomParam(hasMechanismOrCustomParam(logic));
                try{
                    // Fallback when no mechanism parameter trigger was resolved: the polling rule
                    // already present in bo is converted through JSON; an exception here leaves
                    // triggerDTO as it was.
                    Object standardPollingRule = JSONPath.eval(bo, "$.checkSource.monitorRule.standardPollingRule");
                    if (triggerDTO == null && null != standardPollingRule) {
                        triggerDTO = JSON.parseObject(JSON.toJSONString(standardPollingRule), TriggerDTO.class);
                    }
                } catch (Exception e) {
                }
                if (Objects.nonNull(triggerDTO)){
                    config.setStandardPollingRule(triggerDTO);
                }
                monitorRuleConfigService.post(config);
            }
        }
    }

    /**
     * 如果监测频率类型为机制参数时,需要进行后端转换下
     * @param componentBO
     * @param taskSchedule
     * @param tenantId
     * @param bo
     */
    private void MonitorMechanismParameterProcess(ComponentBO componentBO, TaskSchedule taskSchedule, String tenantId, DriveAbilityBo bo) {
        // Skips the lookup when the schedule copied from the monitor rule already carries a
        // polling rule.
        if (taskSchedule.getStandardPollingRule() == null){
            ScheduleApiSourceWidget scheduleSource = null;
            if (!Objects.isNull(componentBO.getMechanismCapacity()) ) {
                MechanismPart sourcePart = componentBO.getMechanismCapacity().getSource();
                SourceSchedulePart sourceSchedulePart = (SourceSchedulePart) sourcePart;
                scheduleSource = sourceSchedulePart.getScheduleSource();
            }
            // 如果监测频率类型为机制参数时,需要进行后端转换下
            if (null != scheduleSource && MechanismParameterTypeEnum.MECHANISM_PARAMETER.getValue().equals(scheduleSource.getCheckFrequencyType())){
                // The trigger is turned into a StandardPollingRule by a JSON round trip, and its
                // start time type is fixed at 1 for rules built here.
                TriggerDTO triggerDTO = getTriggerDTO(tenantId, bo, scheduleSource);
                StandardPollingRule pollingRule = JSON.parseObject(JSON.toJSONString(triggerDTO), StandardPollingRule.class);
                pollingRule.setStartTimeType(1);
                taskSchedule.setStandardPollingRule(pollingRule);
            }
        }
    }

    /**
     * 设置数据视图code
     *
     * @param logic 逻辑
     * @param param 参数
     */
    private void setDataViewCode(MechanismLogic logic, Map<String, Object> param) {
        // For logic that converts to LimitAbilityBo with a "dataEntrySource" check source, the
        // first activity config matching the target codes is followed through
        // pages["browse-page"].dataSourceName, then dataSources[name].dataViewQuery.code. For
        // example {"browse-page":{"dataSourceName":"ds1"}} with
        // {"ds1":{"dataViewQuery":{"code":"v1"}}} puts dataViewCode "v1". A missing step leaves
        // param unchanged, and any exception, such as a null check source, is logged.
        try {
            LimitAbilityBo limitAbilityBo = kgHelpService.convert(logic.getLogic(), LimitAbilityBo.class);
            if (Objects.nonNull(limitAbilityBo) && limitAbilityBo.getCheckSource().getType().equalsIgnoreCase("dataEntrySource")) {
                List<ActivityConfig> activityConfigs = dataPickService.find(Criteria.where("code").in(limitAbilityBo.getCheckSource().getTarget()), ActivityConfig.class, "activityConfigs");
                if (!CollectionUtils.isEmpty(activityConfigs)) {
                    ActivityConfig activityConfig = activityConfigs.get(0);
                    Map pages =activityConfig.getPages();
                    Optional.ofNullable(pages)
                            .map(p -> p.get("browse-page"))
                            .map(browsePage -> ((Map) browsePage).get("dataSourceName"))
                            .map(Object::toString)
                            .flatMap(dataSourceName -> Optional.ofNullable(activityConfig.getDataSources())
                                    .map(dataSources -> dataSources.get(dataSourceName)))
                            .map(dataSource -> dataSource.get("dataViewQuery"))
                            .map(dataViewQuery -> dataViewQuery.get("code"))
                            .ifPresent(dataViewCode -> param.put("dataViewCode", dataViewCode));
                }
            }
        } catch (Exception e) {
            log.error("Route==>AbilityComponentApplyService method=setDataViewCode error:", e);
        }
    }

    private Map getRealDataSource(Map<String, Object> dataSources) {
        // Returns the value of the first entry the map's iterator yields, re-parsed as a Map
        // through JSON; null or empty input gives null.
        if (dataSources != null && !dataSources.isEmpty()) {
            return JSON.parseObject(JSON.toJSONString(dataSources.entrySet().iterator().next().getValue()), Map.class);
        }
        return null;
    }

    /**
     * 判断是否存在机制参数或者自定义参数
     * @param logic
     * @return
     */
    private boolean hasMechanismOrCustomParam(MechanismLogic logic){
        // True only when the logic has a monitor rule with a non-empty static parameter list; the
        // parameter kinds are not inspected, and a parse error counts as false.
        try {
            Object ruleObj = JSONPath.eval(logic.getLogic(), "$.checkSource.monitorRule");
            if (null == ruleObj) return false;
            com.drarenor.athena.knowledgegraph.domain.MonitorRule rule = JSON.parseObject(JSON.toJSONString(ruleObj), com.drarenor.athena.knowledgegraph.domain.MonitorRule.class);
            if (CollectionUtils.isEmpty(rule.getStaticParams()))
                return false;
        }catch (Exception ex){
            log.error("判断是否存在机制参数或者自定义参数异常",ex);
            return false;
        }
        return true;
    }

    /**
     * im通知人支持机制参数
     *
     * @param logic 机制逻辑
     * @param tenantId 租户ID
     * @throws DWBusinessException 业务异常
     */
    private void replaceImNoticeReceiverFromMechanismVariable(MechanismLogic logic, String tenantId) throws DWBusinessException {
        // Only drive and control logic carry the choose target and pre-activities handled here;
        // other types are left untouched.
        if (ComponentTypeEnum.MechanismDrive.name().equals(logic.getType()) || ComponentTypeEnum.MechanismControl.name().equals(logic.getType())) {
            PlanWidget positiveTarget = null;
            List<ActivityWidget> preActivities = null;

            if (ComponentTypeEnum.MechanismDrive.name().equals(logic.getType())) {
                DriveAbilityBo bo = kgHelpService.convert(logic.getLogic(), DriveAbilityBo.class);
                positiveTarget = bo.getChoose().getPositiveTarget();
                preActivities = bo.getPreActivities();
            } else if (ComponentTypeEnum.MechanismControl.name().equals(logic.getType())) {
                ControlAbilityBO bo = kgHelpService.convert(logic.getLogic(), ControlAbilityBO.class);
                positiveTarget = bo.getChoose().getPositiveTarget();
                preActivities = bo.getPreActivities();
            }
            // Receivers and messages are only rewritten for an activityPlan positive target, and
            // only on its "im" activity widgets.
            if (positiveTarget!=null&&"activityPlan".equals(positiveTarget.getType())) {
                ActivityPlanWidget activityPlanWidget = (ActivityPlanWidget) positiveTarget;
                List<ActivityWidget> activityWidget = activityPlanWidget.getActivityWidget();
                if (!CollectionUtils.isEmpty(activityWidget)) {
                    for (ActivityWidget activityWidgetItem : activityWidget) {
                        if ("im".equals(activityWidgetItem.getType())) {
                            IMActivityWidget imActivityWidgetItem = (IMActivityWidget) activityWidgetItem;
                            // A mechanism parameter performer is resolved to the tenant's variable
                            // value: a String "u1" becomes "['u1']", a List [a, b] becomes
                            // "['a','b']", and a null or any other type throws.
                            if (MechanismParameterTypeEnum.MECHANISM_PARAMETER.getValue().equals(imActivityWidgetItem.getPerformerType())) {
                                String mechanismVariableCode = imActivityWidgetItem.getPerformerValue();
                                Object value = iMechanismService.postSelectVariable(mechanismVariableCode, tenantId);
                                if (Objects.isNull(value))
                                    throw new DWBusinessException("IM通知人机制参数未配置");
                                if (value instanceof String)
                                    imActivityWidgetItem.setUserId("['" + value + "']");
                                else if (value instanceof List) {
                                    List<String> list = (List) value;
                                    List<String> collect = list.stream().map(s -> "'" + s + "'").collect(Collectors.toList());
                                    imActivityWidgetItem.setUserId("[" + String.join(",",collect) + "]");
                                }
                                else
                                    throw new DWBusinessException("IM通知人机制参数类型错误");
                            }
                            //支持将机制变量替换成租户自定义的实际数值
                            if(StringUtils.isNotBlank(imActivityWidgetItem.getMessage())){
                                imActivityWidgetItem.setMessage(replaceMessageVariables(imActivityWidgetItem.getMessage()));
                                if (imActivityWidgetItem.getLang() != null && imActivityWidgetItem.getLang().containsKey("message") && imActivityWidgetItem.getLang().get("message") != null) {
                                    for (Map.Entry<String, String> entry : ((Map<String,String>) (imActivityWidgetItem.getLang().get("message"))).entrySet()) {
                                        entry.setValue(replaceMessageVariables(entry.getValue()));
                                    }
                                }
                            }
                        }
                    }
                }
            }
            //子弹孔方案处理
            if(!CollectionUtils.isEmpty(preActivities)){
                // Lazy pattern, so "#a# and #b#" matches "#a#" first rather than the whole span.
                String patternString = "#(.*?)#";
                Pattern pattern = Pattern.compile(patternString);
                for (ActivityWidget activityWidgetItem : preActivities) {
                    if("script".equals(activityWidgetItem.getType())){
                        // Widgets with no response script are skipped.
                        Object resObj = JSONPath.eval(activityWidgetItem, "$.config.scriptMode.responseScript");
                        if (null==resObj){
                            continue;
                        }
                        String responseScript = String.valueOf(resObj);
                        Matcher matcher = pattern.matcher(responseScript);
                        // Only the first placeholder found is resolved; String.replace then swaps
                        // every occurrence of that same text, so "#x# + #x# + #y#" becomes "v + v
                        // + #y#" when x resolves to v.
                        if (matcher.find()) {
                            String placeholderText = matcher.group(0); // 获取匹配到的内容，包括 # 符号
                            String matchedText = matcher.group(1); // 获取不包括 # 符号的文本
                            Object value = iMechanismService.postSelectVariable(matchedText, tenantId);
                            // A null variable value leaves the script unchanged; otherwise the new
                            // script is written back into the widget through JSONPath.set.
                            if (!Objects.isNull(value)) {
                                responseScript = responseScript.replace(placeholderText, String.valueOf(value));
                                JSONPath.set(activityWidgetItem,"$.config.scriptMode.responseScript",responseScript);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 支持将message#{key}里的机制变量替换成租户用户选择的值
     *
     * @param msg 消息
     * @return {@link String}
     * @throws DWBusinessException 业务异常
     */
    private String replaceMessageVariables(String msg) throws DWBusinessException {
        // Matches "#{key}" with a non-empty key; tenant and version are looked up once for the
        // whole message.
        Pattern pattern = Pattern.compile("#\\{(.+?)}");
        Matcher matcher = pattern.matcher(msg);
        StringBuffer result = new StringBuffer();
        String tenantId = AthenaUtils.getTenantId();
        String version = tenantService.getTenantVersion(tenantId);

        while (matcher.find()) {
            String key = matcher.group(1);
            // A key only resolves when a variable definition with that code, the tenant's version
            // and an allowed display type exists.
            Criteria criteria = Criteria.where("code").is(key)
                    .and("version").is(version)
                    .and("displayType").in(ALLOW_REPLACE_VARIABLE_TYPES);
            VariableDefinition variable = dataPickService.findOneByCondition(criteria, VariableDefinition.class, "variableDefinition");
            Object value = null;
            if (variable != null) {
                Query tenantQuery = new Query();
                tenantQuery.addCriteria(Criteria.where("variableId").is(key).and("tenantId").is(tenantId));
                MechanismTenantVariable tenantVariable = mongoTemplateUser.findOne(tenantQuery, MechanismTenantVariable.class);
                // The tenant's own value wins; without a tenant record the definition's default
                // value is used.
                value = Optional.ofNullable(tenantVariable).map(MechanismTenantVariable::getValue).orElse(variable.getDefaultValue());
            }
            // Unresolved keys become an empty string, e.g. "Hi #{name}" gives "Hi Bob" with tenant
            // value "Bob" and "Hi " with no definition; quoteReplacement keeps "$" or "\" in
            // values literal.
            matcher.appendReplacement(result, Matcher.quoteReplacement(Optional.ofNullable(value).map(String::valueOf).orElse("")));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * 限制机制参数改变
     *
     * @param logic 机制逻辑
     * @throws Exception 异常
     */
    private void replaceVariableCodeToTenantValueForLimit(MechanismLogic logic) throws Exception {
        if (!ComponentTypeEnum.MechanismLimit.name().equals(logic.getType()))
            return;
        // The top-level personnel condition and each strategy's condition are converted the same
        // way; null conditions are skipped.
        LimitAbilityBo bo = kgHelpService.convert(logic.getLogic(), LimitAbilityBo.class);
        PersonnelCondition personnelCondition = bo.getPersonnelCondition();
        doReplaceVariableCodeToTenantValue(personnelCondition);
        if (null != bo.getStrategies()) {
            for (SingleStrategyWidget strategy : bo.getStrategies()) {
                if (null != strategy.getPersonnelCondition()) {
                    doReplaceVariableCodeToTenantValue(strategy.getPersonnelCondition());
                }
            }
        }
    }


    /**
     * 机制参数转成租户实际值
     *
     * @param personnelCondition 人员条件
     * @throws Exception 异常
     */
    private void doReplaceVariableCodeToTenantValue(PersonnelCondition personnelCondition) throws Exception {
        if (null == personnelCondition) {
            return;
        }
        // Only conditions whose right condition type equals the mechanism variable code, ignoring
        // case, are converted; toValue must be set, because its toString is taken unconditionally.
        if (MechanismEnum.RightCondType.MECHANISM_VARIABLE.getCode().equalsIgnoreCase(personnelCondition.getRightCondType())) {
            VariableBean bean = new VariableBean();
            bean.setVariableIds(Lists.newArrayList(personnelCondition.getToValue().toString()));
            // fromValue joins the lookup only when it is non-empty, so a single-value condition
            // resolves just toValue.
            if (!ObjectUtils.isEmpty(personnelCondition.getFromValue())) {
                bean.getVariableIds().add(personnelCondition.getFromValue().toString());
            }
            Object variableObj = mechanismService.postVariableListSimple(bean);
            // The result is read as a JSON object keyed by variable code, e.g. toValue "v1" with
            // result {"v1":"10"} becomes "10"; a code missing from the result becomes null.
            JSONObject variableJsonObj = JSONObject.parseObject(JSON.toJSONString(variableObj));
            if (!ObjectUtils.isEmpty(personnelCondition.getFromValue())) {
                personnelCondition.setFromValue(variableJsonObj.getString(personnelCondition.getFromValue().toString()));
            }
            personnelCondition.setToValue(variableJsonObj.getString(personnelCondition.getToValue().toString()));
        }
    }

    /**
     * 按机制参数解析监测频率,得到标准轮询规则
     *
     * @param tenantId 租户ID
     * @param bo
     * @param scheduleSource
     * @return
     */
    private TriggerDTO getTriggerDTO(String tenantId, DriveAbilityBo bo, ScheduleApiSourceWidget scheduleSource) {
        // The request takes its action id from the check source's monitor rule and its type and
        // variable code from the schedule source.
        ScheduleSourceWidget checkSource = bo.getCheckSource();
        MonitorRule rule = checkSource.getMonitorRule();
        MechanismParameterReqDO mechanismParameterReqDO = new MechanismParameterReqDO();
        mechanismParameterReqDO.setActionId(rule.getMonitorActionId());
        mechanismParameterReqDO.setType(scheduleSource.getCheckFrequencyType());
        mechanismParameterReqDO.setTenantId(tenantId);
        String checkFrequencyVariableCode = scheduleSource.getCheckFrequencyVariableCode();
        mechanismParameterReqDO.setVariableCode(checkFrequencyVariableCode);
        // The first parameter service accepting the variable code parses the request;
        // String.valueOf turns a null code into the text "null" before it is matched.
        TriggerDTO triggerDTO = (TriggerDTO) monitorRuleMechanismParameterServices.stream()
                .filter(res -> {
                    return res.accept(String.valueOf(checkFrequencyVariableCode));
                }).findFirst().get().parse(mechanismParameterReqDO);
        return triggerDTO;
    }

    private void replaceValue(String tenantId, com.drarenor.athena.knowledgegraph.domain.MonitorRule rule, DynamicParam p, StaticParamsDO sp, List<StaticParamsDO> staticParams) {
        // A php_api "task_info" parameter holds a JSON list that is expanded into one static entry
        // per item; all other parameters are copied as one entry through sp.
        if ("php_api".equals(p.getConfigType()) && "task_info".equals(p.getParam_name())) {
            List<DynamicParam> taskInfos = JsonUtil.toList(p.getParam_value(), DynamicParam.class);
            taskInfos.forEach(task -> {
                StaticParamsDO newDynamicParam = new StaticParamsDO();
                // Mechanism parameter items take the tenant's variable value, then pass through
                // the first service accepting "<monitorActionId>.<param_value>", e.g. "act.freq";
                // without such a service the raw value is kept.
                if (MechanismParameterTypeEnum.MECHANISM_PARAMETER.getValue().equals(task.getConfigType())) {
                    Map<String, Object> map = null;
                    try {
                        map = (Map<String, Object>) mechanismService.getVariable(task.getParam_value(), tenantId);
                    } catch (DWBusinessException e) {
                        // The checked exception is wrapped because it is thrown inside the forEach
                        // lambda.
                        throw new RuntimeException(e);
                    }
                    // A missing variable value stays null and is not turned into the text "null".
                    String value = map.get(task.getParam_value()) == null ? null : String.valueOf(map.get(task.getParam_value()));
                    List<AbstractMonitorRuleMechanismParameterService> services = monitorRuleMechanismParameterServices.stream()
                            .filter(res -> res.accept(rule.getMonitorActionId() + "." + task.getParam_value())).collect(Collectors.toList());
                    if (!CollectionUtils.isEmpty(services)) {
                        Object changeValue = services.stream().findFirst().get().parse(value);
                        task.setParam_value(String.valueOf(changeValue));
                    } else task.setParam_value(value);
                }
                newDynamicParam.setParam_name(task.getParam_name());
                newDynamicParam.setParam_value(task.getParam_value());
                staticParams.add(newDynamicParam);
            });
        } else {
            sp.setParam_value(p.getParam_value());
            staticParams.add(sp);
        }
    }


    /**
     * 监测支持机制参数开始时间的转化
     *
     * @param bo
     * @param tenantId
     */
    @SneakyThrows
    public void MonitorSupportMechanismParameter(DriveAbilityBo bo, String tenantId) {
        // The start time is only rewritten when the start time type equals the variable value key
        // and the current start time contains "null".
        Object standardPollingRuleObj = JSONPath.eval(bo, "$.checkSource.monitorRule.standardPollingRule");
        StandardPollingRule pollingRule = (StandardPollingRule) standardPollingRuleObj;
        if (pollingRule != null) {
            if (null != pollingRule.getStartTimeType()) {
                if (pollingRule.getStartTimeType().equals(VariableTypeEnum.VARIABLE_VALUE.getKey())) {
                    String startVariableCode = pollingRule.getStartVariableCode();
                    String variableTimeValue = iMechanismService.postSelectVariable(startVariableCode, tenantId).toString();
                    String startTime = pollingRule.getStart_time();
                    if (startTime.contains("null")) {
                        // Everything after the first space is kept and the variable value is put
                        // in front, e.g. "null 08:00:00" with value V becomes "V 08:00:00";
                        // @SneakyThrows lets the checked lookup exception propagate undeclared.
                        int startIndex = startTime.indexOf(' ') + 1;
                        String timePart = startTime.substring(startIndex);
                        pollingRule.setStart_time(variableTimeValue + " " + timePart);
                    }
                }
            }
        }
    }

    @Override
    public void unApply(ComponentBO componentBO, ComponentApplyContext context) throws Exception {
        // Resolves the logic the same way as apply, but a missing logic throws here instead of
        // returning.
        log.info("开始删除机制能力startDeleteMechanismCapacity: " + JSON.toJSONString(componentBO));
        String logicCode = componentBO.getLogicCode();
        String tenantId = AthenaUtils.getTenantId();
        if (null == logicCode)
            logicCode = componentBO.getCode();
        if (null == logicCode)
            throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.componentCodeError"));
        Query query = Query.query(where("code").is(logicCode).and("tenantId").is(tenantId));
        MechanismLogic logic = mongoTemplateUser.findOne(query, MechanismLogic.class);
        if (null == logic || logic.getLogic() == null) {
            logic = getSystemLogic(logicCode);
        }
        if (null == logic || logic.getLogic() == null)
            throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.componentCodeNotFound", logicCode));
        Map<String, Object> param = new HashMap<>();
        param.put("type", componentBO.getType().name());
        param.put("pluginId", componentBO.getCode());
        param.put("mechanismCode", context.getMechanismCode());
        param.put("ability", logic.getLogic());
        // Unbinding runs before any drive-specific cleanup, and the apply record is removed for
        // every accepted type.
        dataMapService.unBindMechanismComponent(param);
        mongoTemplateUser.remove(Query.query(where("tenantId").is(tenantId).and("mechanismAbilityCode").is(componentBO.getCode())), MechanismApplyRecord.class);
        if (ComponentTypeEnum.MechanismDrive.name().equals(logic.getType())) {
            DriveAbilityBo bo = kgHelpService.convert(logic.getLogic(), DriveAbilityBo.class);
            // The rule id is built from the component code, the same way as in apply.
            String monitorRuleId = componentBO.getCode() + tenantId;
            String actionId = bo.getActionId();
            Map<String, Object> monitorParam = new HashMap<>();
            monitorParam.put("tenantId", tenantId);
            monitorParam.put("monitorRuleId", monitorRuleId);
            monitorParam.put("actionId", actionId);
            // Only the tenant's relationships are deleted; the MonitorRule node itself is left in
            // the graph.
            String createMonitorRelation = "match(t:TenantEntity{tenantId:$tenantId})-[r:USE]->(m:MonitorRule{code:$monitorRuleId}) delete r";
            String createActionRelation = "match(t:TenantEntity{tenantId:$tenantId})-[r:ACTION]->(m:StartServiceComposerAction{actionId:$actionId}) delete r";
            kgHelpService.executeCyhper(createMonitorRelation, monitorParam);
            kgHelpService.executeCyhper(createActionRelation, monitorParam);
            String product = kgHelpService.getTenantProduct(monitorRuleId);
            MonitorRuleConfigDTO config = new MonitorRuleConfigDTO();
            config.setConfigId(logicCode);
            config.setTenantId(tenantId);
            config.setMonitorRuleId(monitorRuleId);
            config.setProductName(product);
            config.setStatus(0);
            // The monitor rule config is removed by tenant and rule id.
            monitorRuleConfigService.delete(tenantId, monitorRuleId);
            // Deletes the task schedule under the same light detection and schedule check source
            // conditions that apply used to post it, with the task code chosen from the check part
            // the same way.
            if (bo.getNeedLightDetection() != null && bo.getNeedLightDetection() && bo.getCheckSource() instanceof ScheduleSourceWidget) {
                MechanismPart part = componentBO.getMechanismCapacity().getCheck();
                ScheduleSourceWidget checkSource = bo.getCheckSource();
                MonitorRule monitorRule = checkSource.getMonitorRule();
                TaskSchedule taskSchedule = kgHelpService.convert(monitorRule, TaskSchedule.class);
                taskSchedule.setTenantId(AthenaUtils.getTenantId());
                taskSchedule.setMechanismLogicCode(logicCode);
                if (part instanceof CheckTaskByQuantityPart) {
                    CheckTaskByQuantityPart checkPart = (CheckTaskByQuantityPart) part;
                    String jobCode = checkPart.getCheckByQuantity().getJobCode();
                    taskSchedule.setTaskCode(jobCode);
                }
                if (part instanceof CheckTaskOnTimeOverPart && componentBO.getMechanismCapacity().getSource() instanceof SourceSchedulePart) {//当任务超时 监测排程任务
                    String taskCode = ((SourceSchedulePart) componentBO.getMechanismCapacity().getSource()).getTargetSource().getTarget();
                    taskSchedule.setTaskCode(taskCode);
                }
                dataMapService.postDeleteTaskSchedule(taskSchedule);
            }
        }
    }

    private MechanismLogic getSystemLogic(String logicCode) throws DWBusinessException {
        // All system records with the code are fetched and narrowed by code and source level
        // through excludeWithSameCode; the first remaining record is returned, or null when none
        // remain.
        Criteria criteria = Criteria.where("code").is(logicCode);
        Query query = Query.query(criteria);
        List<MechanismLogic> mechanismLogics = mongoTemplateSystem.find(query, MechanismLogic.class);
        mechanismLogics = dataPickService.excludeWithSameCode(mechanismLogics, BaseEntity::getCode, HierarchicalEntity::getSourceLevel);
        return CollectionUtils.isEmpty(mechanismLogics) ? null : mechanismLogics.get(0);
    }

}
