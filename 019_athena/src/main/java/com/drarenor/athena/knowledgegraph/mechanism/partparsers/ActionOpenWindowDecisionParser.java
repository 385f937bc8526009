/*
 * Handles the part coded ActionOpenWindowDecision. parse copies its OpenWindowDecision onto the
 * context's decision ability, and generateCypher hands the same object, with the given parent
 * node, to the base class's simple Cypher helper.
 */
package com.drarenor.athena.knowledgegraph.mechanism.partparsers;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.knowledgegraph.mechanism.AbstractMechanismPartParser;
import com.drarenor.athena.knowledgegraph.mechanism.MechanismParseContext;
import com.drarenor.athena.mechanism.bo.DecisionAbilityBO;
import com.drarenor.athena.mechanism.entity.OpenWindowDecision;
import com.drarenor.athena.mechanism.pre.MechanismPart;
import com.drarenor.athena.mechanism.pre.parts.ActionOpenWindowDecisionPart;

import org.springframework.stereotype.Service;

@Service
public class ActionOpenWindowDecisionParser extends AbstractMechanismPartParser {
    @Override
    public boolean accept(MechanismPart part) {
        // Exact, case-sensitive match; this code begins with a capital A, unlike the
        // option-decision parser's code.
        return "ActionOpenWindowDecision".equals(part.getCode());
    }

    @Override
    public void parse(MechanismParseContext context, MechanismPart part) throws DWBusinessException {
        ActionOpenWindowDecisionPart openWindowDecision = (ActionOpenWindowDecisionPart) part;
        // Precondition: the context logic is already set to a DecisionAbilityBO; otherwise this
        // cast or the call below throws.
        DecisionAbilityBO logic = (DecisionAbilityBO) context.getLogic();
        logic.setOpenWindowDecision(openWindowDecision.getOpenWindowDecision());
    }

    @Override
    public void generateCypher(MechanismParseContext context, MechanismPart part, String parentNode) {
        ActionOpenWindowDecisionPart sourcePart = (ActionOpenWindowDecisionPart)part;
        OpenWindowDecision openWindowDecision = sourcePart.getOpenWindowDecision();

        super.generateCypherSimple(context, openWindowDecision, parentNode);
    }
}
