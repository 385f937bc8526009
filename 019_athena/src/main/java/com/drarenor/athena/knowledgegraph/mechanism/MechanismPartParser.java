/*
 * Contract for per-part parsers: accept matches a MechanismPart, parse fills the context, and
 * generateCypher emits Cypher. Unlike the capacity variant, generateCypher declares no checked
 * exception.
 */
package com.drarenor.athena.knowledgegraph.mechanism;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.mechanism.pre.MechanismPart;

public interface MechanismPartParser {
    boolean accept(MechanismPart part);
    void parse(MechanismParseContext context, MechanismPart part) throws DWBusinessException;
    void generateCypher(MechanismParseContext context, MechanismPart part, String parentNode);
}
