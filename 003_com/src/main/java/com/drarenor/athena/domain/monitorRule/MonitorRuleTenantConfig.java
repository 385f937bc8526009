/*
 * Tenant-level monitor rule config stored in the MongoDB collection monitorRuleTenantConfig,
 * adding tenant, polling, procedure and closing fields to the inherited MonitorRuleConfig, with
 * Lombok generating accessors.
 */
package com.drarenor.athena.domain.monitorRule;

import com.drarenor.athena.kg.monitorRule.BkInfo2;
import com.drarenor.athena.domain.monitorRule.tenant.DynamicParamsDO;
import com.drarenor.athena.domain.monitorRule.tenant.ProductTypeEnum;
import com.drarenor.athena.domain.monitorRule.tenant.TenantDynamicConditionDO;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * With callSuper = false, equals and hashCode compare only the fields declared here, so two
 * configs that differ only in inherited fields count as equal.
 */
@EqualsAndHashCode(callSuper = false)
@Data
@Document(collection = "monitorRuleTenantConfig")
public class MonitorRuleTenantConfig extends MonitorRuleConfig {

    private String productName;

    private TenantDynamicConditionDO dynamicCondition;

    /**
     * 监控类型
     */
    private ProductTypeEnum type;

    /**
     * 规则状态
     */
    private Integer status;

    /**
     * 标准化拉取规则
     */
    private Object standardPollingRule;

    private List<DynamicParamsDO> dynamicParams;

    private EocMapDTO eocMap;

    /**
     * 触发此规则的对象标识
     */
    private String transactionId;
    /**
     * 回溯日期
     */
    private String backtrackDate;

    /**
     * Kept alongside standardPollingRule; both are untyped Object, so whatever shape is stored
     * passes through unchecked.
     */
    private Object standardPollingRules;
    private String procedure_name;
    /**
     * Each entry holds one parameter's name, type and value as strings.
     */
    private List<ProcedureParam> procedure_input;
    private Boolean is_deduplication;
    private BkInfo2 bk_info;
    private Integer beforeClosedStatus;
    private Boolean closed;
    private String script;

}
