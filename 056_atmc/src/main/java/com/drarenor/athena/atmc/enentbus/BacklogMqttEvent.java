package com.drarenor.athena.atmc.enentbus;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.eventbus.BacklogEventDTO;
import com.drarenor.athena.atmc.reassign.model.ReassignCategory;
import lombok.Data;

/**
 * BacklogMqttEvent
 */
@Data
public class BacklogMqttEvent {
    private BacklogEventDTO content;
    private AuthoredUser authoredUser;
    private ReassignCategory operatorType;
}
