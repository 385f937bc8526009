/*
 * Decision ability: extends MechanismAbility with an open-window decision, a mechanism variable,
 * and a decision-option widget whose scenes each hold decision targets and a business-condition
 * check.
 */
package com.drarenor.athena.mechanism.bo;

import com.drarenor.athena.mechanism.common.MechanismAbility;
import com.drarenor.athena.mechanism.common.MechanismVariable;
import com.drarenor.athena.mechanism.entity.OpenWindowDecision;
import com.drarenor.athena.mechanism.widgets.plan.DecisionOptionWidget;
import lombok.Data;

@Data
public class DecisionAbilityBO extends MechanismAbility {

    private OpenWindowDecision openWindowDecision;

    private MechanismVariable variable;

    private DecisionOptionWidget decisionOption;
}
