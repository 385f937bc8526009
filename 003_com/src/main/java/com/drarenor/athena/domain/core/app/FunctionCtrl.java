/*
 * Groups primitive boolean switches for project-card and task-card customization and labels; every
 * flag defaults to false when unset.
 */
package com.drarenor.athena.domain.core.app;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class FunctionCtrl {

    private boolean projectCardCustomizeFlag;

    private boolean projectCardLabelConfigFlag;

    private boolean taskCardCustomizeFlag;

    private boolean taskCardMergeCustomizeFlag;

    private boolean taskCardLabelCustomizeFlag;
}
