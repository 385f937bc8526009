/*
 * Plan widget that lists activity widgets; the field has a singular name but holds a list.
 */
package com.drarenor.athena.mechanism.widgets.plan;

import com.drarenor.athena.mechanism.widgets.ActivityWidget;
import com.drarenor.athena.mechanism.widgets.PlanWidget;
import java.util.List;
import lombok.Data;

@Data
public class ActivityPlanWidget extends PlanWidget {

    private List<ActivityWidget> activityWidget;
}
