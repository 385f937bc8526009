/*
 * Control ability settings: one choice strategy, a list of pre-activities and a check source
 * widget; unlike the sibling ability classes it does not extend MechanismAbility.
 */
package com.drarenor.athena.mechanism.bo;

import com.drarenor.athena.mechanism.widgets.ActivityWidget;
import com.drarenor.athena.mechanism.widgets.SourceWidget;
import com.drarenor.athena.mechanism.widgets.choose.SingleStrategyWidget;
import java.util.List;
import lombok.Data;

@Data
public class ControlAbilityBO {

    private SingleStrategyWidget choose;

    private List<ActivityWidget> preActivities;

    private SourceWidget checkSource;
}
