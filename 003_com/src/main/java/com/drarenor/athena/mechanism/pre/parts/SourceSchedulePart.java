package com.drarenor.athena.mechanism.pre.parts;

import com.drarenor.athena.mechanism.widgets.source.ScheduleApiSourceWidget;
import lombok.Data;

@Data
public class SourceSchedulePart {

    private ScheduleApiSourceWidget scheduleSource;

    private Object targetSource;
}
