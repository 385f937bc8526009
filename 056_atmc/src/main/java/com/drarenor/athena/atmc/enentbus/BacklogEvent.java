package com.drarenor.athena.atmc.enentbus;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.eventbus.BacklogEventDTO;
import lombok.Data;

/**
 * BacklogEvent
 */
@Data
public class BacklogEvent {
    private String operatorType;
    private BacklogEventDTO content;
    private AuthoredUser authoredUser;
}
