/*
 * Declares tenant settings operations for a schedule construction threshold and for mechanism
 * formulas, taking user info, codes and data as plain strings or a MechanismFormula body. Every
 * method is marked AllowAnonymous, and none declares a checked exception.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.domain.mechanism.MechanismFormula;

public interface ITenantSettingsService extends DWService {
    @AllowAnonymous
    Object postScheduleConstructionThreshold(String userInfo,String data);

    @AllowAnonymous
    Object postMechanismFormulaUpdate(String userInfo,String code,String data);
    @AllowAnonymous
    Object getFormula(String code);
    @AllowAnonymous
    Object getCurrentFormula(String userInfo,String code);
    @AllowAnonymous
    Object postFormula(MechanismFormula body);
}
