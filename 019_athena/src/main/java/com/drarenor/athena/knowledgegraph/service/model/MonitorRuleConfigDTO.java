/*
 * Mutable Lombok bean that describes a tenant's monitor rule configuration, with its polling
 * triggers, EocMapDTO and dynamic condition map.
 */
package com.drarenor.athena.knowledgegraph.service.model;

import com.drarenor.athena.domain.monitorRule.EocMapDTO;
import com.drarenor.athena.kg.monitorRule.TriggerDTO;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class MonitorRuleConfigDTO {

    private String configId;

    private String tenantId;

    private String monitorRuleId;

    private String productName;

    private String type;

    private Integer status;

    private TriggerDTO standardPollingRule;

    private EocMapDTO eocMap;

    private String changeType;

    private Map<String, Object> tenantDynamicCondition;

    private String backtrackDate;

    private Boolean directExecution;

    private String sendWay;

    /**
     * Sits beside the single standardPollingRule, and nothing in this bean keeps the two in step.
     */
    private List<TriggerDTO> standardPollingRules;

    /**
     * Primitive, so it reads false when unset, while the boxed status and directExecution can be
     * null.
     */
    private boolean hasMechanismOrCustomParam;


}
