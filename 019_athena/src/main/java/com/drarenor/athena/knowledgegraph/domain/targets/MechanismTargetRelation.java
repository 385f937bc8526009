/*
 * Holds only the id of the target that a mechanism is related to.
 */
package com.drarenor.athena.knowledgegraph.domain.targets;

import lombok.Data;

@Data
public class MechanismTargetRelation {

    private String targetId;
}
