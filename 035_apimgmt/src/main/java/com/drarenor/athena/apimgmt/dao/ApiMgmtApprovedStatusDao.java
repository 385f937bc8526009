/*
 * Declares data access for ApprovedStatus records keyed by Long, using only the inherited
 * GenericDao operations.
 */
package com.drarenor.athena.apimgmt.dao;

import com.drarenor.athena.apimgmt.model.ApprovedStatus;

public interface ApiMgmtApprovedStatusDao extends GenericDao<ApprovedStatus, Long> {


}
