/*
 * Handles the part coded actionOptionDecision. parse stores its DecisionOptionWidget on the
 * context's decision ability, and generateCypher passes that widget, with the given parent node,
 * to the base class's simple Cypher helper.
 */
package com.drarenor.athena.knowledgegraph.mechanism.partparsers;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.knowledgegraph.mechanism.AbstractMechanismPartParser;
import com.drarenor.athena.knowledgegraph.mechanism.MechanismParseContext;
import com.drarenor.athena.mechanism.bo.DecisionAbilityBO;
import com.drarenor.athena.mechanism.pre.MechanismPart;
import com.drarenor.athena.mechanism.pre.parts.ActionOptionDecisionPart;
import com.drarenor.athena.mechanism.widgets.plan.DecisionOptionWidget;

import org.springframework.stereotype.Service;

@Service
public class ActionOptionDecisionParser extends AbstractMechanismPartParser {
    @Override
    public boolean accept(MechanismPart part) {
        // Case-sensitive match on a code that begins with a lowercase a; any other spelling is
        // rejected.
        return "actionOptionDecision".equals(part.getCode());
    }

    @Override
    public void parse(MechanismParseContext context, MechanismPart part) throws DWBusinessException {
        // The cast relies on accept having matched; a part of a different class throws
        // ClassCastException.
        ActionOptionDecisionPart sourcePart = (ActionOptionDecisionPart)part;
        DecisionOptionWidget decisionOption = sourcePart.getDecisionOption();

        DecisionAbilityBO logic = (DecisionAbilityBO) context.getLogic();
        // With no logic set, the option is dropped and parse still returns normally; a logic of
        // another type still fails the cast above.
        if(null != logic){
            logic.setDecisionOption(decisionOption);
        }
    }

    @Override
    public void generateCypher(MechanismParseContext context, MechanismPart part, String parentNode) {
        ActionOptionDecisionPart sourcePart = (ActionOptionDecisionPart)part;
        DecisionOptionWidget decisionOption = sourcePart.getDecisionOption();

        super.generateCypherSimple(context, decisionOption, parentNode);
    }
}
