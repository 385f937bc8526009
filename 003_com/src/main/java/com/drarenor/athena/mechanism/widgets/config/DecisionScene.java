/*
 * A decision scene: a business-condition check plus the decision targets it applies to.
 */
package com.drarenor.athena.mechanism.widgets.config;

import com.drarenor.athena.mechanism.widgets.condition.BusinessCondition;
import java.util.List;
import lombok.Data;

@Data
public class DecisionScene {

    private List<DecisionTarget> targets;

    private BusinessCondition check;
}
