/*
 * Supplies the fixed best-display rules for agile data as a Spring service: a statistic count of
 * six and a chart count of two, both held as strings.
 */
package com.drarenor.athena.show.service.impl;

import com.drarenor.athena.show.assistant.ExecuteContext;
import com.drarenor.athena.show.domain.agileDataDTO.AgileDataBestShowRule;
import com.drarenor.athena.show.service.AgileDataBestShowRuleService;

import java.util.List;

import org.apache.commons.compress.utils.Lists;
import org.springframework.stereotype.Service;

/**
 * 展示规则服务的需求
 */
@Service
public class AgileDataBestShowRuleServiceImpl implements AgileDataBestShowRuleService {

    /**
     * The execute context is never read, so every call builds a new list holding the same two
     * rules in this order.
     */
    @Override
    public List<AgileDataBestShowRule> getBestShowRules(ExecuteContext executeContext) {
        List<AgileDataBestShowRule> bestShowRules = Lists.newArrayList();
        AgileDataBestShowRule statisticShowRule = new AgileDataBestShowRule();
        statisticShowRule.setRuleType("STATISTIC_NUM");
        statisticShowRule.setRuleValue("6");
        bestShowRules.add(statisticShowRule);

        AgileDataBestShowRule echartsShowRule = new AgileDataBestShowRule();
        echartsShowRule.setRuleType("ECHARTS_NUM");
        echartsShowRule.setRuleValue("2");
        bestShowRules.add(echartsShowRule);
        return bestShowRules;
    }
}
