/*
 * Declares two product reads, one returning all items and one taking a single code, both returning
 * Object and declaring DWBusinessException.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWService;

public interface IProductService extends DWService {
    Object getAllSteadyProduct() throws DWBusinessException;

    Object getSteadyProduct(String code) throws DWBusinessException;
}
