/*
 * Declares monitor-log lookups by a collection of trace ids within one tenant, with an optional
 * narrowing by rule code.
 */
package com.drarenor.athena.itsys.dao;

import com.drarenor.athena.itsys.model.MonitorLog;

import java.util.Collection;
import java.util.List;

public interface MonitorLogDao extends GenericDao<MonitorLog, Long> {

    List<MonitorLog> getMonitorLogsByTraceIds(Collection<String> pTraceIds, String pTenantId);

    List<MonitorLog> getMonitorLogsByTraceIdsAndRuleCode(Collection<String> pTraceIds, String pTenantId, String pRuleCode);
}
