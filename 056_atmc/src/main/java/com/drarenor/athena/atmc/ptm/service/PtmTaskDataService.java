/*
 * Contract for resetting or clearing a backlog's task data, either by backlog id or, in the V2
 * methods, by a parameter map.
 */
package com.drarenor.athena.atmc.ptm.service;

import net.sf.json.JSONObject;

import java.util.Map;

/**
 * PtmTaskDataService
 */
public interface PtmTaskDataService {
    void resetStateData(Long backlogId, JSONObject newStateData);
    void resetData(Long backlogId, Map<String, Object> paras);
    void resetDataV2(Map<String, Object> map);
    void clearData(Long backlogId);
    void clearDataV2(Map<String, Object> map);
}
