package com.drarenor.athena.apimgmt.dao;

import com.drarenor.athena.apimgmt.model.StandardApiGroup;

public interface ApiMgmtStandardApiGroupDao extends GenericDao<StandardApiGroup, Long> {

}
