/*
 * Holds a product-level monitor rule configuration as a MongoDB document, adding entity and field
 * mappings, action, default, dynamic and static parameters, and settings for procedures, scripts,
 * change tracking and EOC scoping to the inherited rule settings. Lombok generates the accessors,
 * equals, hashCode and toString, and entityBizCode builds the business key from the inherited rule
 * id plus the product name.
 */
package com.drarenor.athena.agiledataquery.domain.monitorRule;

import com.drarenor.athena.agiledataquery.domain.monitorRule.product.ActionParamConfigDO;
import com.drarenor.athena.agiledataquery.domain.monitorRule.product.DefaultParamConfigDO;
import com.drarenor.athena.agiledataquery.domain.monitorRule.product.EntityMappingConfigDO;
import com.drarenor.athena.agiledataquery.domain.monitorRule.product.FieldMappingConfigDO;
import com.drarenor.athena.agiledataquery.domain.secondCalculate.QueryStepDTO;
import com.drarenor.athena.agiledataquery.domain.monitorRule.tenant.DynamicConditionConfigDO;
import com.drarenor.athena.agiledataquery.domain.monitorRule.tenant.DynamicParamsDO;
import com.drarenor.athena.agiledataquery.domain.monitorRule.tenant.ObserveDO;
import com.drarenor.athena.agiledataquery.domain.monitorRule.tenant.StaticParamsDO;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "monitorRuleProductConfig")
@Data
@EqualsAndHashCode
@ToString
public class MonitorRuleProductConfig extends MonitorRuleConfig {
    /**
     * 产品名称
     */
    private String productName;
    /**
     * 实体映射
     */
    private EntityMappingConfigDO entityMapping;

    /**
     * 字段映射
     */
    private List<FieldMappingConfigDO> fieldMappings;

    /**
     * action 参数
     */
    private List<ActionParamConfigDO> actionParams;

    private List<DefaultParamConfigDO> defaultParams;

    /**
     * 动态条件
     */
    private DynamicConditionConfigDO dynamicCondition;
    /**
     * 动态参数
     */
    private List<DynamicParamsDO> dynamicParams;
    /**
     * 静态参数
     */
    private List<StaticParamsDO> staticParams;
    /**
     * 是否轮询Ids
     */
    private Boolean isPollingIds;
    /**
     * Spring Data stores each field under its own name unless it is annotated otherwise, so
     * renaming one of these snake_case or camelCase fields changes its key in stored documents.
     */
    private String eocLevel;
    private String procedure_name;
    private List<ProcedureParam> procedure_input;
    private Boolean is_deduplication;
    private BkInfo2 bk_info;
    private String script;
    private Integer dbTag;
    private Integer executePageSize;
    private String table_name;
    private String change_type;
    private String eoc_company_id;
    private String eoc_site_id;
    private List<ChangeFieldsDTO> change_fields;
    private List<DynamicConditionConfigDO> filter_condition;
    private List<DynamicParamsDO> filter_params;
    private Boolean is_need_eoc;
    private String eoc_company_key;
    private String eoc_site_key;
    private String start_time;
    private String valid;
    private List<ObserveDO> observe;
    private String dbName;
    private Map<String, List<PullingParamDTO>> actionParamDefine;
    private Map<String, List<QueryStepDTO>> recast;
    @Override
    public String entityBizCode() {
        return this.getMonitorRuleId() + this.getProductName();
    }

}
