/*
 * Declares writing one event log entry and reading event logs, filtered by a search request, back
 * as JSON.
 */
package com.drarenor.athena.atmc.http.restful.dap;

import com.drarenor.athena.atmc.http.domain.eventlog.EventLogDTO;
import com.drarenor.athena.atmc.http.domain.task.SearchReqDTO;

import net.sf.json.JSONObject;

public interface EventLogService {
    void addEventLog(EventLogDTO eventLogDTO);

    JSONObject getEventLog(SearchReqDTO searchReqDTO) ;
}
