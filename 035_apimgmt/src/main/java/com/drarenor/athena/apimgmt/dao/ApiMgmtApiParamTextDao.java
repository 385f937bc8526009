/*
 * Declares data access for ApiParamText records keyed by Long, adding one batch lookup by a list
 * of text ids.
 */
package com.drarenor.athena.apimgmt.dao;

import com.drarenor.athena.apimgmt.model.ApiParamText;

import java.util.List;

public interface ApiMgmtApiParamTextDao extends GenericDao<ApiParamText, Long> {
    List<ApiParamText> selectByTextIds(List<Long> textIds);
}
