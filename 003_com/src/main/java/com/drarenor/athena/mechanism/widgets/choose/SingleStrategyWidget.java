/*
 * One strategy: a check condition, personnel and business conditions, an action hook type and
 * code, and the LimitTaskActionPlan used as its positive target. ControlAbilityBO and
 * DriveAbilityBo each hold a single strategy, while LimitAbilityBo and LimitTaskActionPart hold
 * lists of them.
 */
package com.drarenor.athena.mechanism.widgets.choose;

import com.drarenor.athena.mechanism.widgets.CheckWidget;
import com.drarenor.athena.mechanism.widgets.condition.BusinessCondition;
import com.drarenor.athena.mechanism.widgets.condition.PersonnelCondition;
import com.drarenor.athena.mechanism.widgets.plan.LimitTaskActionPlan;
import lombok.Data;

@Data
public class SingleStrategyWidget {

    private CheckWidget condition;

    private LimitTaskActionPlan positiveTarget;

    private PersonnelCondition personnelCondition;

    private BusinessCondition businessCondition;

    private String actionHookType;

    private String code;
}
