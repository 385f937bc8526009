package com.drarenor.athena.apimgmt.dao;

import com.drarenor.athena.apimgmt.model.StandardApiSyncType;

public interface ApiMgmtStandardApiSyncTypeDao extends GenericDao<StandardApiSyncType, Long> {

}
