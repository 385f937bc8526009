/*
 * Source widget that adds a monitor rule; DriveAbilityBo uses it as its check source.
 */
package com.drarenor.athena.mechanism.widgets.source;

import com.drarenor.athena.domain.monitorRule.MonitorRule;
import com.drarenor.athena.mechanism.widgets.SourceWidget;
import lombok.Data;

@Data
public class ScheduleSourceWidget extends SourceWidget {

    private MonitorRule monitorRule;
}
