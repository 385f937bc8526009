package com.drarenor.athena.mechanism.bo;

import com.drarenor.athena.mechanism.entity.OpenWindowDecision;
import com.drarenor.athena.mechanism.widgets.plan.DecisionOptionWidget;
import lombok.Data;

@Data
public class DecisionAbilityBO {

    private OpenWindowDecision openWindowDecision;

    private Object variable;

    private DecisionOptionWidget decisionOption;
}
