/*
 * MechanismPart that carries an open-window decision, the same type that DecisionAbilityBO holds
 * beside its other settings.
 */
package com.drarenor.athena.mechanism.pre.parts;

import com.drarenor.athena.mechanism.entity.OpenWindowDecision;
import com.drarenor.athena.mechanism.pre.MechanismPart;
import lombok.Data;

@Data
public class ActionOpenWindowDecisionPart extends MechanismPart {

    private OpenWindowDecision openWindowDecision;
}
