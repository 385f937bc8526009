/*
 * Lombok generates accessors, equals, hashCode, toString, a builder and both constructors for this
 * holder. It carries the acting user, the PTM operation, a single backlog and a team-creation
 * flag.
 */
package com.drarenor.athena.atmc.common.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PtmBacklogEvent {

    private AuthoredUser authoredUser;

    private PtmMqOperation operation;

    private PtmBacklogMessageDTO.Backlog backlog;

    private Boolean canCreateTaskTeam;
}
