/*
 * MechanismPart that holds a CheckComplete beside two activity widgets; Lombok exposes those as
 * getActivityWidget0 and getActivityWidget1.
 */
package com.drarenor.athena.mechanism.pre.parts;

import com.drarenor.athena.mechanism.pre.MechanismPart;
import com.drarenor.athena.mechanism.widgets.ActivityWidget;
import lombok.Data;

@Data
public class CheckTaskOnTimeOverPart extends MechanismPart {

    private ActivityWidget activityWidget0;

    private CheckComplete checkComplete;

    private ActivityWidget activityWidget1;
}
