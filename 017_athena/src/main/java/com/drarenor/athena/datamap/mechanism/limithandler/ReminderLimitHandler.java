/*
 * Handles limit strategies whose positive target is a reminder plan. It converts the target into a
 * ReminderPlan, fills a new Rule with the shared settings from the parse context, and saves the
 * Rule through the preset library service. The rule's content is a copy of the plan's rule content
 * with a message entry taken from the plan.
 */
package com.drarenor.athena.datamap.mechanism.limithandler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.datamap.mechanism.support.MechanismParseContext;
import com.drarenor.athena.datamap.spi.PresetLibraryService;
import com.drarenor.athena.mechanism.common.MechanismPlanType;
import com.drarenor.athena.mechanism.widgets.choose.SingleStrategyWidget;
import com.drarenor.athena.mechanism.widgets.plan.ReminderPlan;
import com.drarenor.athena.preset.Rule;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Turns a reminder plan of a limit strategy into a tenant rule carrying the plan's rule content
 * and message.
 */
@Component
public class ReminderLimitHandler extends LimitCommonUtil implements LimitHandler {

    @Autowired
    PresetLibraryService presetLibraryService;

    @Override
    public boolean accept(SingleStrategyWidget singleStrategyWidget) {
        // A null positive target is rejected before its type is read; the plan type name is
        // compared case-insensitively.
        return singleStrategyWidget.getPositiveTarget() != null && MechanismPlanType.reminderPlan.name().equalsIgnoreCase(singleStrategyWidget.getPositiveTarget().getType());
    }

    @Override
    public void handler(SingleStrategyWidget singleStrategyWidget, MechanismParseContext parseContext) throws Exception {
        ReminderPlan reminderPlan = mechanismHelpService.convert(singleStrategyWidget.getPositiveTarget(), ReminderPlan.class);
        Rule rule = new Rule();
        ruleCommonSet(parseContext, rule);
        // Serializing and parsing again yields a new JSONObject, so adding the message leaves the
        // plan's own rule content untouched; a missing rule content starts as an empty object.
        JSONObject content = reminderPlan.getRuleContent() == null ? new JSONObject() : JSON.parseObject(JSON.toJSONString(reminderPlan.getRuleContent()));
        // A message key already present in the rule content is overwritten by the plan's message.
        content.put("message", reminderPlan.getMessage());
        rule.setContent(content);
        presetLibraryService.saveRule(rule);
    }
}
