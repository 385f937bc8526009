/*
 * Lombok holder tying a config id and trigger to a rule and tenant; status is a nullable Integer.
 */
package com.drarenor.athena.knowledgegraph.service.model;

import com.drarenor.athena.kg.monitorRule.TriggerDTO;
import lombok.Data;

@Data
public class ScheduleRuleConfigDTO {

    private String configId;

    private TriggerDTO trigger;

    private String ruleId;

    private String tenantId;

    private Integer status;
}
