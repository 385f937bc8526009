/*
 * Bundles one monitor rule's settings for a named product: an entity mapping, field mappings,
 * action parameters, default parameters and a level string. Getters and setters pass references
 * straight through with no copying or checks. Lists handed in therefore stay shared with the
 * caller, and a field stays null until its setter runs.
 */
package com.drarenor.athena.kg.monitorRule.product;

import com.drarenor.athena.domain.monitorRule.product.FieldMappingConfigDO;
import com.drarenor.athena.domain.monitorRule.product.EntityMappingConfigDO;
import com.drarenor.athena.domain.monitorRule.product.DefaultParamConfigDO;
import com.drarenor.athena.domain.monitorRule.product.ActionParamConfigDO;
import java.util.List;

/**
 * No constructor is declared, so the implicit no-argument one leaves every field null.
 */
public class MonitorRuleProductConfigDO {

    /**
     * 监控规则 id
     */
    private String monitorRuleId;
    /**
     * 产品名称
     */
    private String productName;

    /**
     * 预警实体
     */
    private EntityMappingConfigDO entityMapping ;

    /**
     *字段映射
     */
    private List<FieldMappingConfigDO> fieldMappings;

    /**
     * 行动参数
     */
    private  List<ActionParamConfigDO> actionParams;

    /**
     * 默认参数
     */
    private List<DefaultParamConfigDO> defaultParams;
    /**
     * eoc等级
     */
    private String eocLevel;

    public String getEocLevel() {
        return eocLevel;
    }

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

    public List<FieldMappingConfigDO> getFieldMappings() {
        return fieldMappings;
    }

    public void setFieldMappings(List<FieldMappingConfigDO> fieldMappings) {
        this.fieldMappings = fieldMappings;
    }

    public List<ActionParamConfigDO> getActionParams() {
        return actionParams;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show through
     * getActionParams.
     */
    public void setActionParams(List<ActionParamConfigDO> actionParams) {
        this.actionParams = actionParams;
    }

    public List<DefaultParamConfigDO> getDefaultParams() {
        return defaultParams;
    }

    public void setDefaultParams(List<DefaultParamConfigDO> defaultParams) {
        this.defaultParams = defaultParams;
    }
}
