/*
 * Declares compiling and saving a list of Sets, and deleting one set identified by product code
 * and set code, both raising DWBusinessException.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.set.Sets;

import java.util.List;

public interface ISetService extends DWService {
    Object postCompileAndSaveSets(List<Sets> sets) throws DWBusinessException;

    Object postDeleteSets(String productCode, String setCode) throws DWBusinessException;
}
