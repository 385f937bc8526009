/*
 * A field variable with the list of variable conditions on it; AutoProcessPlan holds one of these
 * for parent parameters and one for sub parameters.
 */
package com.drarenor.athena.mechanism.widgets.condition;

import com.drarenor.athena.mechanism.common.MechanismVariable;
import java.util.Collection;
import java.util.List;
import lombok.Data;

@Data
public class AutoProcessCondition {

    private List<MechanismVariable> conditions;

    private MechanismVariable field;
}
