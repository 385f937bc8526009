/*
 * Declares a source widget with no fields of its own; its Lombok equality ignores inherited
 * fields.
 */
package com.drarenor.athena.mechanism.widgets.source;

import com.drarenor.athena.mechanism.widgets.SourceWidget;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class ApiSourceWidget extends SourceWidget {
}
