package com.drarenor.athena.mechanism.pre.parts;

import com.drarenor.athena.mechanism.widgets.ActivityWidget;
import lombok.Data;

@Data
public class CheckTaskOnTimeOverPart {

    private ActivityWidget activityWidget0;

    private Object checkComplete;

    private ActivityWidget activityWidget1;
}
