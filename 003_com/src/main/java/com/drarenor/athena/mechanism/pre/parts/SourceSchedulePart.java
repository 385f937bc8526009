/*
 * MechanismPart that holds the same targetSource field as SourceAssignPart and adds a schedule API
 * source widget beside it.
 */
package com.drarenor.athena.mechanism.pre.parts;

import com.drarenor.athena.mechanism.pre.MechanismPart;
import com.drarenor.athena.mechanism.widgets.SourceWidget;
import com.drarenor.athena.mechanism.widgets.source.ScheduleApiSourceWidget;
import lombok.Data;

@Data
public class SourceSchedulePart extends MechanismPart {

    private ScheduleApiSourceWidget scheduleSource;

    private SourceWidget targetSource;
}
