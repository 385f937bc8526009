/*
 * One group of condition configs; MechanismFilterDTO carries a list of these groups.
 */
package com.drarenor.athena.mechanism.widgets.config;

import java.util.List;
import lombok.Data;

@Data
public class MechanismConditionGroup {

    private List<MechanismConditionConfig> conditions;
}
