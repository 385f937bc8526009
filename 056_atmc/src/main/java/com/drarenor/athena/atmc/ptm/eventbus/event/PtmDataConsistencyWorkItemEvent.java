/*
 * Event carrying a PTM backlog, the work item from a data-consistency message, the operation and
 * the acting user. Lombok gives it a builder and both no-argument and all-argument constructors,
 * so it can be built field by field or all at once.
 */
package com.drarenor.athena.atmc.ptm.eventbus.event;

import com.drarenor.athena.atmc.ptm.model.PtmDataConsistencyMessageDTO;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * PtmDataConsistencyWorkItemEvent
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PtmDataConsistencyWorkItemEvent {
    private PtmBacklogMessageDTO.Backlog backlog;
    private AuthoredUser authoredUser;
    private PtmMqOperation operation;
    private PtmDataConsistencyMessageDTO.WorkItem workItem;
}
