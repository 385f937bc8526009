/*
 * Chained-setter bean whose only content is a list of BackFill entries.
 */
package com.drarenor.athena.athenadeployer.domain.pageView;

import java.util.List;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ButtonAction {
    private List<BackFill> backFills;
}
