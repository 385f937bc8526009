/*
 * Limit ability: extends MechanismAbility with a data view code, a list of choice strategies, a
 * limit action made of a type and condition configs, and a personnel condition.
 * LimitTaskActionPart carries the same strategies and limitAction pair on a MechanismPart.
 */
package com.drarenor.athena.mechanism.bo;

import com.drarenor.athena.mechanism.common.MechanismAbility;
import com.drarenor.athena.mechanism.widgets.action.LimitAction;
import com.drarenor.athena.mechanism.widgets.choose.SingleStrategyWidget;
import com.drarenor.athena.mechanism.widgets.condition.PersonnelCondition;
import java.util.List;
import lombok.Data;

@Data
public class LimitAbilityBo extends MechanismAbility {

    private String dataViewCode;

    private List<SingleStrategyWidget> strategies;

    private LimitAction limitAction;

    private PersonnelCondition personnelCondition;
}
