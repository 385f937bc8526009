package com.drarenor.athena.cdme.service.facade.detection;

import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;

/**
 * Rate limiting for monitoring rules. canProcess should be consulted before running a rule whose
 * limiter was set through setLimiter.
 */
public interface IMonitorIntervelLimitService {
    /**
     * 是否能进行处理
     * @param monitorRule 监控规则
     * @return true 能处理 false 不能处理
     */
    boolean canProcess(MonitorRuleModel monitorRule);

    /**
     * 设置限流器
     * @param monitorRule 监控规则详情
     */
    void setLimiter(MonitorRuleModel monitorRule);
}
