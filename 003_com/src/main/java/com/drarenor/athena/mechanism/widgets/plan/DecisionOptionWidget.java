/*
 * Holds the decision scenes; each scene has its targets and a business-condition check.
 */
package com.drarenor.athena.mechanism.widgets.plan;

import com.drarenor.athena.mechanism.widgets.config.DecisionScene;
import java.util.List;
import lombok.Data;

@Data
public class DecisionOptionWidget {

    private List<DecisionScene> scenes;
}
