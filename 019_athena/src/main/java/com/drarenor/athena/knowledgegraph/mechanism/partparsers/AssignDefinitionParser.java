/*
 * Handles the "assignDefinition" mechanism part by copying the part's user definition widget onto
 * the AssignAbilityBo as its assignee. It produces no Cypher. The constants and injected
 * TaskService declared here are not read by any method shown.
 */
package com.drarenor.athena.knowledgegraph.mechanism.partparsers;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.knowledgegraph.mechanism.AbstractMechanismPartParser;
import com.drarenor.athena.knowledgegraph.mechanism.MechanismParseContext;
import com.drarenor.athena.knowledgegraph.service.impl.TaskService;
import com.drarenor.athena.mechanism.bo.AssignAbilityBo;
import com.drarenor.athena.mechanism.common.MechanismAbility;
import com.drarenor.athena.mechanism.pre.MechanismPart;
import com.drarenor.athena.mechanism.pre.parts.AssignRulePart;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AssignDefinitionParser extends AbstractMechanismPartParser {

    public static final String MECHANISM_TASK_DATA = "_mechanism_taskData_";
    public static final String MECHANISM_BASIC_DATA = "_mechanism_basicData_";
    public static final String MECHANISM_EXECUTOR = "_executorByMechanism_";
    public static final String TYPE_TASK = "task";
    public static final String TYPE_BASIC_DATA = "basicData";

    @Autowired
    private TaskService taskService;

    @Override
    public boolean accept(MechanismPart part) {
        // Selection depends only on the part code; parse then assumes the part is an
        // AssignRulePart.
        return "assignDefinition".equals(part.getCode());
    }

    @Override
    public void parse(MechanismParseContext context, MechanismPart part) throws DWBusinessException {
        AssignRulePart assignRulePart = (AssignRulePart) part;
        assignRulePart.getType();
        MechanismAbility logic = context.getLogic();
        // The context logic must be an AssignAbilityBo, or the cast throws ClassCastException.
        AssignAbilityBo bo = (AssignAbilityBo) logic;
        // The widget is passed on as it is, with no variable lookup, unlike the advanced parser.
        bo.setAssignTo(assignRulePart.getUserDefinitionWidget());
    }

    @Override
    public void generateCypher(MechanismParseContext context, MechanismPart part, String parentNode) {

    }
}
