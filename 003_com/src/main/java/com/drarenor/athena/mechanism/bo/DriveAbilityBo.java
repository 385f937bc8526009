/*
 * Drive ability: extends MechanismAbility with a project code, an action id, one choice strategy,
 * and a schedule source widget, which carries a monitor rule, as its check source.
 */
package com.drarenor.athena.mechanism.bo;

import com.drarenor.athena.mechanism.common.MechanismAbility;
import com.drarenor.athena.mechanism.widgets.choose.SingleStrategyWidget;
import com.drarenor.athena.mechanism.widgets.source.ScheduleSourceWidget;
import java.util.ArrayList;
import lombok.Data;

@Data
public class DriveAbilityBo extends MechanismAbility {

    private String projectCode;

    private String actionId;

    private ScheduleSourceWidget checkSource;

    private SingleStrategyWidget choose;
}
