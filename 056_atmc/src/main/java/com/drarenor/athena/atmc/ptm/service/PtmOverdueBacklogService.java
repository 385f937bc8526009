/*
 * Contract for adding an assistant or a work item to an overdue backlog on behalf of a user.
 */
package com.drarenor.athena.atmc.ptm.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

/**
 * PtmOverdueBacklogService
 */
public interface PtmOverdueBacklogService {
    void addAssistant(Long overdueBacklogId, String assistant, AuthoredUser authoredUser);
    void addWorkItem(Long overdueBacklogId, String assistant, AuthoredUser authoredUser);
}
