/*
 * Declares lookups for outside callers: a user's backlog items in a time range for a client, and a
 * backlog id found from query criteria.
 */
package com.drarenor.athena.atmc.backlog.service;

import com.drarenor.athena.atmc.backlog.domain.external.BacklogItemExDTO;
import com.drarenor.athena.atmc.backlog.domain.external.QryBacklogIdDTO;
import com.drarenor.athena.atmc.backlog.domain.external.UserTimeRangeDTO;

import java.util.List;

/**
 * ExternalQueryBacklogService
 */
public interface ExternalQueryBacklogService {
    List<BacklogItemExDTO> queryUserBacklogListByTimeRange(String clientId, UserTimeRangeDTO userTimeRangeDTO);
    Long getBacklogId(QryBacklogIdDTO qryBacklogIdDTO);
}
