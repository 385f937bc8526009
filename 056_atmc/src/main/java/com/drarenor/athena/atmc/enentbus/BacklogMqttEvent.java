/*
 * Has the same three fields as BacklogEvent (a backlog payload, an operator type string and the
 * acting user) but is a separate event type.
 */
package com.drarenor.athena.atmc.enentbus;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.eventbus.BacklogEventDTO;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * BacklogMqttEvent
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BacklogMqttEvent {
    private BacklogEventDTO content;
    private String operatorType;
    private AuthoredUser authoredUser;
}
