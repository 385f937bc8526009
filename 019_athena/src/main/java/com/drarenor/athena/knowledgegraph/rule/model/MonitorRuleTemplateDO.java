/*
 * Mutable holder for a monitor rule template. It stores the code and name, the action ids and
 * action type, the monitor type and rule category, the watched entity with its condition and
 * return fields, the polling trigger, and startup and chill-interval settings. It also stores the
 * scene, per-key action parameter definitions, and the MQTT topic and source. There is no logic.
 * Each getter returns the stored reference, so arrays, lists and the map are shared with whoever
 * set or reads them.
 */
package com.drarenor.athena.knowledgegraph.rule.model;

import com.drarenor.athena.domain.monitorRule.PullingParamDTO;
import com.drarenor.athena.kg.monitorRule.TriggerDTO;
import com.drarenor.athena.domain.monitorRule.tenant.DynamicParamsDO;
import com.drarenor.athena.kg.report.hz.model.sence.RuleSceneDTO;

import java.util.List;
import java.util.Map;

public class MonitorRuleTemplateDO {

    private String code;

    private String name;

    private String actionId;

    /**
     * A MonitorTypeEnum, kept apart from category, which is a MonitorRuleCategoryEnum. The two
     * enums overlap in names such as SCHEDULE and REPORT but are separate types.
     */
    private MonitorTypeEnum type;

    private String entity;

    private String actionType;

    /**
     * Null until set. The setter keeps the caller's array, so later changes to that array are
     * visible through this template.
     */
    private String[] dynamicConditionFields;

    /**
     * Same sharing rule as dynamicConditionFields: the stored array is the caller's own.
     */
    private String[] returnFields;

    private TriggerDTO standardPollingRule;

    /**
     * The value a category service's support method compares against when choosing a handler for
     * this template.
     */
    private MonitorRuleCategoryEnum category;

    /**
     * A primitive, so it defaults to false. Its accessors are isContinue and setContinue, so
     * JavaBeans-style mappers see a property named continue, not isContinue.
     */
    private boolean isContinue;

    private String monitorActionId;

    /**
     * Null until set, and never replaced with an empty list here.
     */
    private List<DynamicParamsDO> dynamicParams;

    /**
     * A boxed value, so null (unset) differs from false. Unboxing it while null throws
     * NullPointerException.
     */
    private Boolean executeOnStartup;

    /**
     * A boxed value that stays null when not configured, so callers must check for null before
     * using it as a number.
     */
    private Integer chillInterval;

    //规则场景
    private RuleSceneDTO scene;

    //参数定义
    private Map<String, List<PullingParamDTO>> actionParamDefine;

    /**
     * The MQTT fields are plain strings with no checks here; both stay null unless set.
     */
    private String mqttTopic;

    private String mqttSource;

    public String getMqttTopic() {
        return mqttTopic;
    }

    public void setMqttTopic(String mqttTopic) {
        this.mqttTopic = mqttTopic;
    }

    public String getMqttSource() {
        return mqttSource;
    }

    public void setMqttSource(String mqttSource) {
        this.mqttSource = mqttSource;
    }

    public Integer getChillInterval() {
        return chillInterval;
    }

    public void setChillInterval(Integer chillInterval) {
        this.chillInterval = chillInterval;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MonitorTypeEnum getType() {
        return type;
    }

    public void setType(MonitorTypeEnum type) {
        this.type = type;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public String[] getDynamicConditionFields() {
        return dynamicConditionFields;
    }

    public void setDynamicConditionFields(String[] dynamicConditionFields) {
        this.dynamicConditionFields = dynamicConditionFields;
    }

    public String[] getReturnFields() {
        return returnFields;
    }

    public void setReturnFields(String[] returnFields) {
        this.returnFields = returnFields;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public TriggerDTO getStandardPollingRule() {
        return standardPollingRule;
    }

    public void setStandardPollingRule(TriggerDTO standardPollingRule) {
        this.standardPollingRule = standardPollingRule;
    }

    public MonitorRuleCategoryEnum getCategory() {
        return category;
    }

    public void setCategory(MonitorRuleCategoryEnum category) {
        this.category = category;
    }

    /**
     * Reads the primitive field, so it returns false until setContinue(true) is called.
     */
    public boolean isContinue() {
        return isContinue;
    }

    public void setContinue(boolean aContinue) {
        isContinue = aContinue;
    }

    public String getMonitorActionId() {
        return monitorActionId;
    }

    public void setMonitorActionId(String monitorActionId) {
        this.monitorActionId = monitorActionId;
    }

    public List<DynamicParamsDO> getDynamicParams() {
        return dynamicParams;
    }

    public void setDynamicParams(List<DynamicParamsDO> dynamicParams) {
        this.dynamicParams = dynamicParams;
    }

    public Boolean getExecuteOnStartup() {
        return executeOnStartup;
    }

    public void setExecuteOnStartup(Boolean executeOnStartup) {
        this.executeOnStartup = executeOnStartup;
    }

    public RuleSceneDTO getScene() {
        return scene;
    }

    public void setScene(RuleSceneDTO scene) {
        this.scene = scene;
    }

    public Map<String, List<PullingParamDTO>> getActionParamDefine() {
        return actionParamDefine;
    }

    public void setActionParamDefine(Map<String, List<PullingParamDTO>> actionParamDefine) {
        this.actionParamDefine = actionParamDefine;
    }
}
