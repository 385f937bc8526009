/*
 * Declares one StateCode lookup by code and, unlike the other DAOs here, does not extend
 * GenericDao.
 */
package com.drarenor.athena.apimgmt.dao;

import com.drarenor.athena.apimgmt.model.StateCode;

public interface ApiMgmtStateCodeDao {
    StateCode getStateCodeByCode(String code);
}
