/*
 * A flat Lombok holder for one monitor rule. It covers the target action and its parameters,
 * polling triggers, EOC scope, filter and dynamic conditions, data source settings and follow-up
 * steps. Most field names use snake case, and many are plain Object values carried without a
 * declared type.
 */
package com.drarenor.athena.knowledgegraph.rule.model;

import com.drarenor.athena.domain.monitorRule.ChangeFieldsDTO;
import com.drarenor.athena.domain.monitorRule.PullingParamDTO;
import com.drarenor.athena.domain.monitorRule.product.JoinParamDO;
import com.drarenor.athena.domain.monitorRule.secondCalculate.QueryStepDTO;
import com.drarenor.athena.domain.monitorRule.tenant.DynamicConditionConfigDO;
import com.drarenor.athena.domain.monitorRule.tenant.DynamicParamsDO;
import com.drarenor.athena.domain.monitorRule.tenant.ObserveDO;
import com.drarenor.athena.kg.monitorRule.TriggerDTO;
import com.drarenor.athena.kg.report.hz.model.sence.RuleSceneDTO;
import java.util.List;
import java.util.Map;
import lombok.Data;

@Data
public class MonitorRuleDTO {

    private Object procedure_name;

    private Boolean is_continue;

    /**
     * A list of triggers is kept here, and a single trigger is kept separately in
     * standard_polling_rule; nothing in this class ties the two together.
     */
    private List<TriggerDTO> standard_polling_rules;

    private List<DefaultParamDTO> default_params;

    private MonitorTypeEnum monitor_type;

    private String application;

    private String eoc_company_id;

    private String tenant_id;

    private String product_name;

    private Object is_deduplication;

    private String action_id;

    private Object script;

    private Integer chill_interval;

    private TriggerDTO standard_polling_rule;

    private Object operation_unit_v2;

    private Object is_polling_ids;

    private Object bk_info;

    private String rule_id;

    private Object procedure_input;

    private String action_type;

    /**
     * Each entry can be produced from an ActionParamConfigDO by ActionParamDTO.parseFromDO.
     */
    private List<ActionParamDTO> action_params;

    private List<DynamicParamsDO> dynamic_params;

    private Object table_name;

    private Object static_params;

    private Extension extension;

    private String eoc_site_id;

    private List<JoinParamDO> joinParamsFromDO;

    private MonitorRuleCategoryEnum category;

    private List<ReturnColumnDTO> return_columns;

    private String monitor_action_id;

    private RuleSceneDTO scene;

    private Integer execute_page_size;

    private List<DynamicParamsDO> filter_params;

    private List<DynamicConditionConfigDO> filter_condition;

    private String eoc_site_key;

    private String eocLevel;

    private Integer db_tag;

    private String eoc_company_key;

    private String valid;

    private String change_type;

    private String db_name;

    private List<ObserveDO> observe;

    private Boolean is_need_eoc;

    private Map<String,List<PullingParamDTO>> actionParamDefine;

    private List<ChangeFieldsDTO> change_fields;

    private String start_time;

    private Map<String,List<QueryStepDTO>> recast;

    /**
     * Its runtime type may be the group or the single subclass, as DynamicConditionDTO.parseFromDO
     * chooses from the config type; filter_condition holds config objects instead.
     */
    private DynamicConditionDTO dynamic_condition;

    private Object table;

    private Object select_type;

    private Object alias;

    private String mqttSource;

    private String mqttTopic;
}
