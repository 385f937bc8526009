package com.drarenor.athena.mechanism.widgets.source;

import com.drarenor.athena.domain.monitorRule.MonitorRule;
import lombok.Data;

@Data
public class ScheduleSourceWidget {

    private MonitorRule monitorRule;
}
