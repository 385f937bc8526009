/*
 * A limit action's type with its list of condition configs, used by both LimitAbilityBo and
 * LimitTaskActionPart.
 */
package com.drarenor.athena.mechanism.widgets.action;

import com.drarenor.athena.mechanism.widgets.config.MechanismConditionConfig;
import java.util.List;
import lombok.Data;

@Data
public class LimitAction {

    private String type;

    private List<MechanismConditionConfig> conditions;
}
