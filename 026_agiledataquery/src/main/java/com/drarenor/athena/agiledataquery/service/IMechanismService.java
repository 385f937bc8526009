/*
 * Declares lookups of smart data variables and of mechanisms by code.
 */
package com.drarenor.athena.agiledataquery.service;

import com.drarenor.athena.agiledataquery.domain.OperationUnit;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.List;

public interface IMechanismService {
    Object postQuerySmartDataVariable(List<String> variableIds, String tenantId);

    /**
     * retrieveMode is a boxed Boolean, so it may be null; only this method declares
     * DWBusinessException.
     */
    Object postQueryMechanismByCode(List<String> mechanismCode, OperationUnit operationUnit, Boolean retrieveMode) throws DWBusinessException;
}
