/*
 * Event carrying a backlog payload, the operation type as a string and the acting user; Lombok
 * gives empty and all-field constructors.
 */
package com.drarenor.athena.atmc.enentbus;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.eventbus.BacklogEventDTO;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * BacklogEvent
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BacklogEvent {
    private BacklogEventDTO content;
    private String operatorType;
    private AuthoredUser authoredUser;
}
