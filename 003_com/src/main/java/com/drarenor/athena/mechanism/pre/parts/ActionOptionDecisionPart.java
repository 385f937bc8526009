package com.drarenor.athena.mechanism.pre.parts;

import com.drarenor.athena.mechanism.widgets.plan.DecisionOptionWidget;
import lombok.Data;

@Data
public class ActionOptionDecisionPart {

    private DecisionOptionWidget decisionOption;
}
