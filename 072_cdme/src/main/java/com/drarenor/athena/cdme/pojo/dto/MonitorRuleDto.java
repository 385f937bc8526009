/*
 * Groups a rule model with its trigger model and extension config; the tenant and trigger ids are
 * read from the rule model, not from the trigger model.
 */
package com.drarenor.athena.cdme.pojo.dto;

import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;
import com.drarenor.athena.cdme.repository.model.MonitorTriggerModel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 侦测规则与其触发器、扩展配置
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MonitorRuleDto {

    private MonitorRuleModel ruleModel;

    private MonitorTriggerModel triggerModel;

    private RuleExtensionDto extensionDto;

    public String getTenantId() {
        // A null rule model gives null instead of throwing, so ids can be read from a partly
        // filled DTO.
        return ruleModel == null ? null : ruleModel.getTenantId();
    }

    public String getTriggerId() {
        return ruleModel == null ? null : ruleModel.getTriggerId();
    }
}
