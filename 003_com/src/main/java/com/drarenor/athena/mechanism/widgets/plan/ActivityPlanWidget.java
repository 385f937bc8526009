package com.drarenor.athena.mechanism.widgets.plan;

import com.drarenor.athena.mechanism.widgets.ActivityWidget;
import java.util.List;
import lombok.Data;

@Data
public class ActivityPlanWidget {

    private List<ActivityWidget> activityWidget;
}
