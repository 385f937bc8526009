/*
 * Declares data access for ProductCategory records keyed by Long, using only the inherited
 * GenericDao operations.
 */
package com.drarenor.athena.apimgmt.dao;

import com.drarenor.athena.apimgmt.model.ProductCategory;

public interface ApiMgmtProductCategoryDao extends GenericDao<ProductCategory, Long> {


}
