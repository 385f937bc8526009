/*
 * MechanismPart that carries a decision-option widget, the same widget type that DecisionAbilityBO
 * holds.
 */
package com.drarenor.athena.mechanism.pre.parts;

import com.drarenor.athena.mechanism.pre.MechanismPart;
import com.drarenor.athena.mechanism.widgets.plan.DecisionOptionWidget;
import lombok.Data;

@Data
public class ActionOptionDecisionPart extends MechanismPart {

    private DecisionOptionWidget decisionOption;
}
