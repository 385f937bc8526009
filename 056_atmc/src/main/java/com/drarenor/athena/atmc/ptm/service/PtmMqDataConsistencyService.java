/*
 * Contract for processing a PTM data-consistency message on behalf of the given user.
 */
package com.drarenor.athena.atmc.ptm.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.ptm.model.PtmDataConsistencyMessageDTO;

/**
 * PtmMqDataConsistencyService
 */
public interface PtmMqDataConsistencyService {
    void processDataConsistencyMessage(PtmDataConsistencyMessageDTO message, AuthoredUser user);
}
