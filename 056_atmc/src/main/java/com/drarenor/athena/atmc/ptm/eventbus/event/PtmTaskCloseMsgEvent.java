/*
 * Event for closing a PTM backlog's message, carrying the backlog, its task, the PTM operation and
 * the acting user.
 */
package com.drarenor.athena.atmc.ptm.eventbus.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.http.domain.Task;
import lombok.Data;

/**
 * PtmTaskCloseMsgEvent
 */
@Data
public class PtmTaskCloseMsgEvent {
    private AuthoredUser authoredUser;
    private PtmBacklogMessageDTO.Backlog backlog;
    private PtmMqOperation operation;
    private Task task;
}
