/*
 * Contract for processing PTM project-card messages and project messages, each on behalf of the
 * given user.
 */
package com.drarenor.athena.atmc.ptm.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.ptm.model.PtmProjectCardMessageDTO;
import com.drarenor.athena.atmc.ptm.model.PtmProjectMessageDTO;

/**
 * PtmMqProjectService
 */
public interface PtmMqProjectService {
    void processProjectCardMessage(PtmProjectCardMessageDTO message, AuthoredUser user);
    void processProjectMessage(PtmProjectMessageDTO message, AuthoredUser user);
}
