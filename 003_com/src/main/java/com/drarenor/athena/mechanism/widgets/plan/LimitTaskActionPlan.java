/*
 * Plan widget used as a strategy's positive target: a condition list, an action type string and an
 * untyped validate type.
 */
package com.drarenor.athena.mechanism.widgets.plan;

import com.drarenor.athena.mechanism.widgets.PlanWidget;
import com.drarenor.athena.mechanism.widgets.config.MechanismConditionConfig;
import java.util.List;
import lombok.Data;

@Data
public class LimitTaskActionPlan extends PlanWidget {

    private List<MechanismConditionConfig> conditions;

    private Object validateType;

    private String actionType;
}
