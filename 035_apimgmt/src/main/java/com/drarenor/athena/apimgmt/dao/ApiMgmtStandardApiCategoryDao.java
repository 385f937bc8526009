/*
 * Declares data access for StandardApiCategory records keyed by Long, using only the inherited
 * GenericDao operations.
 */
package com.drarenor.athena.apimgmt.dao;

import com.drarenor.athena.apimgmt.model.StandardApiCategory;

public interface ApiMgmtStandardApiCategoryDao extends GenericDao<StandardApiCategory, Long> {

}
