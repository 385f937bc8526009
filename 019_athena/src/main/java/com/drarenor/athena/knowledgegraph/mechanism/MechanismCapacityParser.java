/*
 * Contract for a handler of one kind of MechanismCapacity: accept selects it, parse loads the
 * capacity into a MechanismParseContext, and generateCypher emits Cypher beneath a given parent
 * node.
 */
package com.drarenor.athena.knowledgegraph.mechanism;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.mechanism.pre.MechanismCapacity;

public interface MechanismCapacityParser {
    boolean accept(MechanismCapacity capacity);
    void parse(MechanismParseContext context, MechanismCapacity capacity) throws DWBusinessException;
    void generateCypher(MechanismParseContext context, MechanismCapacity capacity, String parentNode) throws DWBusinessException;

}
