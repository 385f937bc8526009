/*
 * Declares data access for WrongDescription records keyed by Long, using only the inherited
 * GenericDao operations.
 */
package com.drarenor.athena.apimgmt.dao;

import com.drarenor.athena.apimgmt.model.WrongDescription;

public interface ApiMgmtWrongDescriptionDao extends GenericDao<WrongDescription, Long> {


}
