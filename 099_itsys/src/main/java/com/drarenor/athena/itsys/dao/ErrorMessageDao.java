/*
 * Declares error-log access on top of the generic CRUD operations: a query driven by a map of
 * conditions, a lookup by serial number plus activity oid, and a tenant-scoped lookup by several
 * serial numbers.
 */
package com.drarenor.athena.itsys.dao;

import com.drarenor.athena.itsys.model.ErrorMessage;

import java.util.List;
import java.util.Map;

public interface ErrorMessageDao extends GenericDao<ErrorMessage, Long> {

    List<ErrorMessage> fetch(Map<String, String> pConditions);

    List<ErrorMessage> getErrorBySerialNumberAndActivityOid(String pProcessSerialNumber, String pProcessActivityOid);

    List<ErrorMessage> getErrorsBySerialNumbers(List<String> pSerialNumbers, String pTenantId);
}
