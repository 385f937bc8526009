/*
 * Declares data access for VerityOperate records keyed by Long, using only the inherited
 * GenericDao operations.
 */
package com.drarenor.athena.apimgmt.dao;

import com.drarenor.athena.apimgmt.model.VerityOperate;

public interface ApiMgmtVerityOperateDao extends GenericDao<VerityOperate, Long> {


}
