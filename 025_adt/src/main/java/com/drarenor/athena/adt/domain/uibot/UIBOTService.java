/*
 * Declares one operation that takes a result map and returns a map.
 */
package com.drarenor.athena.adt.domain.uibot;

import java.util.Map;

public interface UIBOTService {
    Map<String,Object> compensateAgileData(Map<String,Object> resultMap);
}
