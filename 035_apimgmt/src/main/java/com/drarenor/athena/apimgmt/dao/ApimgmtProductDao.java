/*
 * Declares data access for Product records keyed by String, adding a lookup by name that returns a
 * list.
 */
package com.drarenor.athena.apimgmt.dao;

import com.drarenor.athena.apimgmt.model.Product;

import java.util.List;

public interface ApimgmtProductDao extends GenericDao<Product, String> {

    public List<Product> getByName(String name);
}
