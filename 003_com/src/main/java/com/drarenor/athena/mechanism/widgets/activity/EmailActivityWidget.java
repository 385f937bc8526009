/*
 * Email activity widget kind, adding no state or behaviour beyond ActivityWidget.
 */
package com.drarenor.athena.mechanism.widgets.activity;

import com.drarenor.athena.mechanism.widgets.ActivityWidget;
import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class EmailActivityWidget extends ActivityWidget {

}
