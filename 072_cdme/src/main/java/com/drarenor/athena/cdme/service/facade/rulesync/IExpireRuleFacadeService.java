package com.drarenor.athena.cdme.service.facade.rulesync;

import com.drarenor.athena.cdme.pojo.dto.ExpireRuleDto;

/**
 * @Desc 处理过期规则
 */
public interface IExpireRuleFacadeService {
    /**
     * 处理更新后过期的侦测规则
     * @param expireRuleDto 过期规则信息
     */
    void processedExpireRule(ExpireRuleDto expireRuleDto);
}
