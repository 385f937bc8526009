/*
 * Contract over business-key data: it looks up differing data for a tenant's card ids, updates
 * stored data from a bk JSON object for a set of cards in a named collection, and inserts
 * task-activity records for a work item.
 */
package com.drarenor.athena.atmc.common.bk.service;

import com.drarenor.athena.atmc.common.bk.domain.DifferentDataDTO;
import com.drarenor.athena.atmc.common.bk.parser.bo.ParserBo;
import net.sf.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * BusinessKeyService
 */
public interface BusinessKeyService {
    List<Map> queryDifferentDataByWorkitemId(String tenantId, List<Long> cardIdList);
    void updateData(JSONObject bkJson, Set<Long> cardIdSet, String type, String collectionName, DifferentDataDTO differentDataDTO);
    void insertBkTaskActivity(List<ParserBo> parserBoList, Long workitemId, String tenantId, String type);
}
