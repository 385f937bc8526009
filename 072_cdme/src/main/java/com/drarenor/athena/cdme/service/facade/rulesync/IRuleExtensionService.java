/*
 * Contract that runs rule-extension processing for one monitor rule and returns a payload-free
 * result.
 */
package com.drarenor.athena.cdme.service.facade.rulesync;

import com.drarenor.athena.cdme.pojo.dto.MonitorRuleDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;

public interface IRuleExtensionService {
    ResultDto<Void> execute(MonitorRuleDto ruleDto);
}
