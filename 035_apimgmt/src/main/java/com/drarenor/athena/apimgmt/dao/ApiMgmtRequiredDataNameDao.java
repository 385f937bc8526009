/*
 * Declares data access for RequiredDataName records keyed by Integer, using only inherited
 * operations.
 */
package com.drarenor.athena.apimgmt.dao;

import com.drarenor.athena.apimgmt.model.RequiredDataName;

public interface ApiMgmtRequiredDataNameDao extends GenericDao<RequiredDataName, Integer> {

}
