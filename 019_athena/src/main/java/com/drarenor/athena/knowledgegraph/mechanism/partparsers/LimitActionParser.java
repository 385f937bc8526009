/*
 * Turns a limitAction mechanism part into limit-task-action strategies on a LimitAbilityBo and
 * emits graph statements for them. parse stamps the action's type on its conditions, rewrites each
 * strategy already on the logic into a limitTaskActionPlan, keeps the strategy list on the part
 * and sets the limit action on the logic. generateCypher then walks that stored list, so parse
 * must run first.
 */
package com.drarenor.athena.knowledgegraph.mechanism.partparsers;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.knowledgegraph.mechanism.AbstractMechanismPartParser;
import com.drarenor.athena.knowledgegraph.mechanism.MechanismParseContext;
import com.drarenor.athena.mechanism.bo.LimitAbilityBo;
import com.drarenor.athena.mechanism.common.MechanismEnum;
import com.drarenor.athena.mechanism.common.MechanismPlanType;
import com.drarenor.athena.mechanism.pre.MechanismPart;
import com.drarenor.athena.mechanism.pre.parts.LimitTaskActionPart;
import com.drarenor.athena.mechanism.widgets.action.LimitAction;
import com.drarenor.athena.mechanism.widgets.choose.SingleStrategyWidget;
import com.drarenor.athena.mechanism.widgets.config.MechanismConditionConfig;
import com.drarenor.athena.mechanism.widgets.plan.LimitTaskActionPlan;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class LimitActionParser extends AbstractMechanismPartParser {

    @Override
    public boolean accept(MechanismPart part) {
        return "limitAction".equals(part.getCode());
    }

    @Override
    public void parse(MechanismParseContext context, MechanismPart part){
        // The casts require the part to be a LimitTaskActionPart and the logic a LimitAbilityBo.
        LimitTaskActionPart limitTaskActionPart = (LimitTaskActionPart) part;
        LimitAbilityBo logic = (LimitAbilityBo) context.getLogic();
        limitActionHandler(limitTaskActionPart.getLimitAction(), logic);
        // The part keeps the logic's strategy list object itself, so generateCypher sees the
        // rewritten targets.
        limitTaskActionPart.setStrategies(logic.getStrategies());
        LimitAction limitAction = limitTaskActionPart.getLimitAction();
        if (null != logic) {
            logic.setLimitAction(limitAction);
        }
    }

    private void limitActionHandler(LimitAction limitAction, LimitAbilityBo logic) {
        // The conditions list must be non-null; each condition receives the action type as its
        // limit type.
        List<MechanismConditionConfig> conditions = limitAction.getConditions();
        for (MechanismConditionConfig condition : conditions) {
            condition.setLimitType(limitAction.getType());
        }
        for (SingleStrategyWidget strategy : logic.getStrategies()) {
            strategy.setCode(MechanismPlanType.limitTaskActionPlan.name());
            strategy.setActionHookType(MechanismEnum.ComponentType.CHECK_VALID.getCode());
            // Round-tripping through JSON converts whatever positive target the strategy holds
            // into a new LimitTaskActionPlan, keeping the fields that match and dropping the rest.
            LimitTaskActionPlan positiveTarget = JSON.parseObject(JSON.toJSONString(strategy.getPositiveTarget()), LimitTaskActionPlan.class);
            positiveTarget.setValidateType(limitAction.getType());
            positiveTarget.setType(MechanismPlanType.limitTaskActionPlan.name());
            positiveTarget.setActionType(MechanismEnum.LimitActionType.LIMIT_ACTION.getCode());
            // Every plan receives the same conditions list instance, so a later change through one
            // plan is seen by all of them.
            positiveTarget.setConditions(conditions);
            strategy.setPositiveTarget(positiveTarget);
        }
    }

    @Override
    public void generateCypher(MechanismParseContext context, MechanismPart part, String parentNode){
        LimitTaskActionPart limitTaskActionPart = (LimitTaskActionPart) part;
        List<SingleStrategyWidget> strategies = limitTaskActionPart.getStrategies();
        // The strategies must have been set by parse; each one is emitted under parentNode in list
        // order.
        for(SingleStrategyWidget strategy : strategies) {
            super.generateCypherSimple(context, strategy, parentNode);
        }
    }
}
