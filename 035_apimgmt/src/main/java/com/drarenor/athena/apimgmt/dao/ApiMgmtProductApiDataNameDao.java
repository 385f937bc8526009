/*
 * Declares data access for ProductApiDataName records keyed by Long, adding one lookup that takes
 * a list of data-name ids.
 */
package com.drarenor.athena.apimgmt.dao;

import com.drarenor.athena.apimgmt.model.ProductApiDataName;

import java.util.List;

public interface ApiMgmtProductApiDataNameDao extends GenericDao<ProductApiDataName, Long> {


    List<ProductApiDataName> selectByApiDataNameIdList(List<Long> list);
}
