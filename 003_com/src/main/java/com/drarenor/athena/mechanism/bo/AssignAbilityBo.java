/*
 * Assignment ability: extends MechanismAbility with an advanced user-definition widget, which
 * pairs a source field with a target field, and the user definition to assign to.
 */
package com.drarenor.athena.mechanism.bo;

import com.drarenor.athena.domain.definition.UserDefinition;
import com.drarenor.athena.mechanism.common.MechanismAbility;
import com.drarenor.athena.mechanism.widgets.assign.AdvancedUserDefinitionWidget;
import lombok.Data;

@Data
public class AssignAbilityBo extends MechanismAbility {

    private AdvancedUserDefinitionWidget advancedUserDefinitionWidget;

    private UserDefinition assignTo;
}
