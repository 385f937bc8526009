/*
 * MechanismPart that holds a single target source widget and, unlike SourceSchedulePart, no
 * schedule source.
 */
package com.drarenor.athena.mechanism.pre.parts;

import com.drarenor.athena.mechanism.pre.MechanismPart;
import com.drarenor.athena.mechanism.widgets.SourceWidget;
import lombok.Data;

@Data
public class SourceAssignPart extends MechanismPart {

    private SourceWidget targetSource;
}
