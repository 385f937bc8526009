/*
 * Extends LimitPlan with parent and sub parameter conditions, each an AutoProcessCondition, and a
 * flat list of mechanism variables as params.
 */
package com.drarenor.athena.mechanism.widgets.plan;

import com.drarenor.athena.mechanism.common.MechanismVariable;
import com.drarenor.athena.mechanism.widgets.condition.AutoProcessCondition;
import java.util.List;
import lombok.Data;

@Data
public class AutoProcessPlan extends LimitPlan {

    private AutoProcessCondition parentParameter;

    private AutoProcessCondition subParameter;

    private List<MechanismVariable> params;
}
