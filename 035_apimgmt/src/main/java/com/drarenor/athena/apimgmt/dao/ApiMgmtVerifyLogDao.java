/*
 * Declares data access for VerifyLog records keyed by Long, adding a lookup by a primitive long
 * api version id.
 */
package com.drarenor.athena.apimgmt.dao;

import com.drarenor.athena.apimgmt.model.VerifyLog;

import java.util.List;

public interface ApiMgmtVerifyLogDao extends GenericDao<VerifyLog, Long> {
    List<VerifyLog> getVerifyLogsByApiVerId(long apiVerId);
}
