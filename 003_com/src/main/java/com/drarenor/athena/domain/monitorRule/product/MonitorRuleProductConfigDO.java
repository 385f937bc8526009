/*
 * All of one product's monitor-rule settings: the rule id, product name, entity mapping, field
 * mappings, action parameters, default parameters and event level. Each accessor reads or writes
 * its field directly, with no validation, copying or defaulting. A new instance therefore returns
 * null from every getter until the matching setter has run.
 */
package com.drarenor.athena.domain.monitorRule.product;

import java.util.List;

/**
 * 工单排程等产品-监控规则配置参数
 */
public class MonitorRuleProductConfigDO {

    /**
     * 监控规则ID
     */
    private String monitorRuleId;
    /**
     * 产品名称
     */
    private String productName;
    /**
     * 日历组织相关配置，有节点的方式也有工单分群的方式。
     */
    private EntityMappingConfigDO entityMapping;
    /**
     * 字段映射关系，配置事件输入字段对应的实体字段，规则筛选条件字段对应的实体字段，以及行动项参数对应的实体字段
     */
    private List<FieldMappingConfigDO> fieldMappings;
    /**
     * 排程建议所要传递的参数内容
     */
    private List<ActionParamConfigDO> actionParams;

    /**
     * 默认参数
     */
    private List<DefaultParamConfigDO> defaultParams;

    /**
     * 规则触发后，事件的等级，取值范围 info warn error
     */
    private String eocLevel;

    public String getEocLevel() {
        return eocLevel;
    }

    /**
     * Any string is kept, including null. Keeping it within the info, warn or error range is up to
     * the caller.
     */
    public void setEocLevel(String eocLevel) {
        this.eocLevel = eocLevel;
    }

    public String getMonitorRuleId() {
        return monitorRuleId;
    }

    public void setMonitorRuleId(String monitorRuleId) {
        this.monitorRuleId = monitorRuleId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public EntityMappingConfigDO getEntityMapping() {
        return entityMapping;
    }

    public void setEntityMapping(EntityMappingConfigDO entityMapping) {
        this.entityMapping = entityMapping;
    }

    /**
     * Returns the stored list itself, so adding or removing mappings through the result changes
     * this config.
     */
    public List<FieldMappingConfigDO> getFieldMappings() {
        return fieldMappings;
    }

    public void setFieldMappings(List<FieldMappingConfigDO> fieldMappings) {
        this.fieldMappings = fieldMappings;
    }

    public List<ActionParamConfigDO> getActionParams() {
        return actionParams;
    }

    public void setActionParams(List<ActionParamConfigDO> actionParams) {
        this.actionParams = actionParams;
    }

    /**
     * Also returns the live list. Replacing it through setDefaultParams drops the old reference
     * instead of merging the entries.
     */
    public List<DefaultParamConfigDO> getDefaultParams() {
        return defaultParams;
    }

    public void setDefaultParams(List<DefaultParamConfigDO> defaultParams) {
        this.defaultParams = defaultParams;
    }
}
