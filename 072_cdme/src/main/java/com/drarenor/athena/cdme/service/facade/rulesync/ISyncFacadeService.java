/*
 * Contract for one change-type handler of rule sync, with a shared existence check that the
 * handlers run before acting.
 */
package com.drarenor.athena.cdme.service.facade.rulesync;

import com.drarenor.athena.cdme.core.enums.ErrorCodeEnum;
import com.drarenor.athena.cdme.core.util.ResultHelper;
import com.drarenor.athena.cdme.pojo.dto.MonitorCdcRuleDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.pojo.dto.SyncRuleParamDto;

/**
 * 一种规则同步 (变更类型) 的处理
 */
public interface ISyncFacadeService {

    ResultDto syncMonitorRuleHandler(SyncRuleParamDto ruleDto);

    /**
     * 规则不存在时为失败结果
     */
    default ResultDto validRuleExists(MonitorCdcRuleDto ruleDto) {
        // A null DTO and a DTO without a rule model both count as missing and yield
        // RULE_NOT_EXISTS.
        if (ruleDto == null || ruleDto.getRuleModel() == null) {
            return ResultHelper.generateFailResult(ErrorCodeEnum.RULE_NOT_EXISTS);
        }
        return ResultHelper.generateSuccessResult(ruleDto);
    }
}
