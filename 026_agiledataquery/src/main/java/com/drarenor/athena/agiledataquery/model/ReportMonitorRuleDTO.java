/*
 * Lombok bean combining app identity, a StandardPollingRule, a RuleSceneDTO and two free-form maps
 * for recast and action parameters.
 */
package com.drarenor.athena.agiledataquery.model;

import com.drarenor.athena.agiledataquery.domain.secondCalculate.StandardPollingRule;
import com.drarenor.athena.agiledataquery.model.sence.RuleSceneDTO;
import java.util.Map;
import lombok.Data;

@Data
public class ReportMonitorRuleDTO {

    private String productName;

    private String name;

    private String appName;

    private String appCode;

    /**
     * The snake_case name gives the accessors getStandard_polling_rule and
     * setStandard_polling_rule.
     */
    private StandardPollingRule standard_polling_rule;

    private String code;

    private RuleSceneDTO scene;

    private Map<String,Object> recast;

    private String actionId;

    private Map<String,Object> actionParamDefine;
}
