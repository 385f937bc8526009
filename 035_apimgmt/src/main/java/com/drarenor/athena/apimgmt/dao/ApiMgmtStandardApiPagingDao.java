package com.drarenor.athena.apimgmt.dao;

import com.drarenor.athena.apimgmt.model.StandardApiPaging;

public interface ApiMgmtStandardApiPagingDao extends GenericDao<StandardApiPaging, Long> {

}
