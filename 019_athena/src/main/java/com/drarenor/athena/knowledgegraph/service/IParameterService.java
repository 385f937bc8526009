/*
 * Declares two parameter lookups, both with @AllowAnonymous; only the four-argument form declares
 * DWBusinessException.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;

public interface IParameterService extends DWService {

    @AllowAnonymous
    Object getParameter(String name, String tenantCode);
    /**
     * Takes tenantCode first, whereas the two-argument form takes it second; swapped Strings
     * compile silently.
     */
    @AllowAnonymous
    Object getParameter(String tenantCode, String name, String category, String code) throws DWBusinessException;
}
