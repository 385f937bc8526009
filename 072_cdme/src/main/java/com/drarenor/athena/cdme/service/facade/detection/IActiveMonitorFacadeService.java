/*
 * Declares the contract for running an active-monitoring algorithm from a detection rule, with the
 * run status returned in a ResultDto.
 */
package com.drarenor.athena.cdme.service.facade.detection;

import com.drarenor.athena.cdme.pojo.dto.ActiveDetectionRuleDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;

public interface IActiveMonitorFacadeService  {

    /**
     * 运行主动监控算法
     * @param activeDetectionRule 规则入参
     * @return 返回运行状态
     */
    ResultDto execute(ActiveDetectionRuleDto activeDetectionRule);
}
