/*
 * Contract returning the flow-engine card abstract of one workitem for a user, optionally with
 * history.
 */
package com.drarenor.athena.atmc.common.service.backlog;

import java.util.Map;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

/**
 * BpmCommonBacklogAbstractService
 */
public interface BpmCommonBacklogAbstractService {
    Map getBacklogCardAbstractById(long workItemId, AuthoredUser user, boolean needHistoryInfo);
}
