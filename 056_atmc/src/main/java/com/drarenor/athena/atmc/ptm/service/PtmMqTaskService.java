/*
 * Contract for processing three kinds of PTM task messages (backlog, sign-inform and work-item),
 * each on behalf of the given user.
 */
package com.drarenor.athena.atmc.ptm.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.ptm.model.PtmSignInformMessageDTO;
import com.drarenor.athena.atmc.ptm.model.PtmWorkItemMessageDTO;

/**
 * PtmMqTaskService
 */
public interface PtmMqTaskService {
    void processBacklogMessage(PtmBacklogMessageDTO message, AuthoredUser user);
    void processSignInformMessage(PtmSignInformMessageDTO message, AuthoredUser user);
    void processWorkItemMessage(PtmWorkItemMessageDTO message, AuthoredUser user);
}
