/*
 * Contract for handling one rule-extension event against a monitor rule, returning a result with
 * no payload.
 */
package com.drarenor.athena.cdme.service.facade.rulesync;

import com.drarenor.athena.cdme.pojo.dto.MonitorRuleDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.pojo.dto.RuleExtensionDto;

public interface IRuleExtensionEventService {
    ResultDto<Void> handle(RuleExtensionDto.Event event, MonitorRuleDto ruleDto);
}
