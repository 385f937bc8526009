/*
 * Source widget subclass that adds no fields of its own.
 */
package com.drarenor.athena.mechanism.widgets.source;

import com.drarenor.athena.mechanism.widgets.SourceWidget;
import lombok.Data;

@Data
public class TaskSourceWidget extends SourceWidget {
}
