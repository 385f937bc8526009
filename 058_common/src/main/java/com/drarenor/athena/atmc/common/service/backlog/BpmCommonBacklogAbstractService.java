package com.drarenor.athena.atmc.common.service.backlog;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

/**
 * BpmCommonBacklogAbstractService
 */
public interface BpmCommonBacklogAbstractService {
    Object getBacklogCardAbstractById(long workItemId, AuthoredUser user, boolean booleanValue);
}
