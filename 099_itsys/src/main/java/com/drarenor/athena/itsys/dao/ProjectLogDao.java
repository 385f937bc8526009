/*
 * Declares project-log access on top of generic CRUD: a condition-map query, a tenant-scoped
 * lookup by serial numbers, and error projects for a tenant within a date pair and project code.
 * It also declares a count of successful projects per tenant and a lookup of project logs by a
 * single trace id.
 */
package com.drarenor.athena.itsys.dao;

import com.drarenor.athena.itsys.model.ProjectLog;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

public interface ProjectLogDao extends GenericDao<ProjectLog, Long> {

    List<ProjectLog> fetch(Map<String, String> pConditions);

    List<ProjectLog> getProjectLogsBySerialNumbers(List<String> pSerialNumbers, String pTenantId);

    List<ProjectLog> getErrorProject(String tenantId, Pair<Date, Date> dateRange, String projectCode);

    Long getSuccessProjectCnt(String pTenantId);

    List<ProjectLog> getProjectLogsByTraceId(String pTraceId);
}
