/*
 * Holds one tenant's settings for a monitor rule, stored as a document in the MongoDB collection
 * monitorRuleTenantConfig, with Lombok generating accessors, equals, hashCode and toString.
 */
package com.drarenor.athena.agiledataquery.domain.monitorRule;

import com.drarenor.athena.agiledataquery.domain.monitorRule.tenant.DynamicParamsDO;
import com.drarenor.athena.agiledataquery.domain.monitorRule.tenant.ProductTypeEnum;
import com.drarenor.athena.agiledataquery.domain.monitorRule.tenant.TenantDynamicConditionDO;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Equality and hash code compare only the fields declared in this class, so two configs that
 * differ only in inherited MonitorRuleConfig fields count as equal.
 */
@EqualsAndHashCode(callSuper = false)
@Data
@Document(collection = "monitorRuleTenantConfig")
public class MonitorRuleTenantConfig extends MonitorRuleConfig {
    /**
     * 産品名稱
     */
    private String productName;
    /**
     * 動態條件
     */
    private TenantDynamicConditionDO dynamicCondition;
    /**
     * 產品類型
     */
    private ProductTypeEnum type;
    /**
     * 狀態
     */
    private Integer status;
    /**
     * 標準輪詢規則
     */
    private Object standardPollingRule;
    /**
     * 動態傳入參數配置
     */
    private List<DynamicParamsDO> dynamicParams;
    /**
     * 產品對應的eocMap
     */
    private EocMapDTO eocMap;
    private String transactionId;
    private String backtrackDate;

    private Object standardPollingRules;
    /**
     * Snake-case names are kept as field names, so with no field mapping annotation they are also
     * the stored document keys.
     */
    private String procedure_name;
    private List<ProcedureParam> procedure_input;
    private Boolean is_deduplication;
    private BkInfo2 bk_info;
    private Integer beforeClosedStatus;
    private Boolean closed;
    private String script;
}
