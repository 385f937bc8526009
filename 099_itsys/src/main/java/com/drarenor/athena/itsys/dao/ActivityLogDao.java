/*
 * Declares activity-log access on top of the generic CRUD operations: a query driven by a map of
 * conditions, and a lookup by process serial numbers.
 */
package com.drarenor.athena.itsys.dao;

import com.drarenor.athena.itsys.model.ActivityLog;

import java.util.List;
import java.util.Map;

public interface ActivityLogDao extends GenericDao<ActivityLog, Long> {

    List<ActivityLog> fetch(Map<String, String> pConditions);

    List<ActivityLog> getActivityLogsBySerialNumbers(List<String> pSerialNumbers);
}
