/*
 * Contract for sending a work-item message and a message that closes a backlog entry, each on
 * behalf of the given authored user.
 */
package com.drarenor.athena.atmc.message.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.message.domain.TerminateBackLogMsgDto;
import com.drarenor.athena.atmc.message.domain.WorkItemMessageDTO;

/**
 * WorkItemMessageService
 */
public interface WorkItemMessageService {
    void sendWorkItemMessage(WorkItemMessageDTO message, AuthoredUser authoredUser);
    void sendBackLogCloseMessage(TerminateBackLogMsgDto terminateBackLogMsgDto, AuthoredUser authoredUser);
}
