/*
 * Declares duty lookup by code, listing, syncing and a test entry point.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;

public interface IDutyService extends DWService {
    @AllowAnonymous
    Object getDutyByCode(String code);

    @AllowAnonymous
    Object getList();

    /**
     * syncAllDuty has three overloads: no arguments, a language, or tenantId, code and appCode.
     * Only the language form is AllowAnonymous, and only the three-argument form declares the
     * broad Exception.
     */
    Object syncAllDuty() throws DWBusinessException;

    Object syncAllDuty(String tenantId, String code, String appCode) throws Exception;

    @AllowAnonymous
    Object syncAllDuty(String language) throws DWBusinessException;

    @AllowAnonymous
    Object getTest(String code);
}
