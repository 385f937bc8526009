/*
 * Extends the mechanism part with a single user definition used as the assignment rule widget.
 */
package com.drarenor.athena.mechanism.pre.parts;

import com.drarenor.athena.domain.definition.UserDefinition;
import com.drarenor.athena.mechanism.pre.MechanismPart;
import lombok.Data;

@Data
public class AssignRulePart extends MechanismPart {

    private UserDefinition userDefinitionWidget;

}
