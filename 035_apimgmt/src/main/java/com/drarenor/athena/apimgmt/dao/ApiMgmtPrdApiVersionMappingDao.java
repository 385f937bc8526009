/*
 * Declares data access for PrdApiVersionMapping records keyed by Long, using only the inherited
 * GenericDao operations.
 */
package com.drarenor.athena.apimgmt.dao;

import com.drarenor.athena.apimgmt.model.PrdApiVersionMapping;

public interface ApiMgmtPrdApiVersionMappingDao extends GenericDao<PrdApiVersionMapping, Long> {

}
