/*
 * MechanismPart that carries an advanced user-definition widget pairing a source field with a
 * target field; AssignAbilityBo holds the same widget.
 */
package com.drarenor.athena.mechanism.pre.parts;

import com.drarenor.athena.mechanism.pre.MechanismPart;
import com.drarenor.athena.mechanism.widgets.assign.AdvancedUserDefinitionWidget;
import lombok.Data;

@Data
public class AdvancedAssignRulePart extends MechanismPart {

    private AdvancedUserDefinitionWidget advancedUserDefinitionWidget;
}
